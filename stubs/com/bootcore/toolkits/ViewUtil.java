// Stand-in for the missing com.bootcore toolkit: the text of a value, arrays element by element.
package com.bootcore.toolkits;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class ViewUtil {
	public static String print(Object value) {
		if (value instanceof Object[]) {
			return Arrays.deepToString((Object[]) value);
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).stream().map(ViewUtil::print)
					.collect(Collectors.joining(", ", "[", "]"));
		}
		return String.valueOf(value);
	}
}
