// Stand-in for the missing com.bootcore toolkit: the fields of a text between delimiters, in order.
package com.bootcore.clstype;

public class StrToken {
	private final String text;

	private final String delim;

	private int pos = 0;

	public StrToken(String text, String delim) {
		this.text = text;
		this.delim = delim;
	}

	// 下一个字段, 空字段为"", 没有字段时为null
	public String nextToken() {
		if (pos > text.length()) {
			return null;
		}
		int end = text.indexOf(delim, pos);
		if (end < 0) {
			end = text.length();
		}
		String field = text.substring(pos, end);
		pos = end + delim.length();
		return field;
	}
}
