// Stand-in for the missing com.bootcore toolkit: splits text on a literal delimiter.
package com.bootcore.toolkits;

import java.util.regex.Pattern;

public class StrsUtil {
	public static String[] split(String text, String delim) {
		return text.split(Pattern.quote(delim));
	}
}
