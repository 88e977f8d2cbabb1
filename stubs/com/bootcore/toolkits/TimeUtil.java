// Stand-in for the missing com.bootcore toolkit: current time, sleeping and reading dates.
package com.bootcore.toolkits;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	private static final String[] DAYS = { "yyyy-MM-dd", "yyyyMMdd" };

	private static final String[] HOURS = { "", " HH", " HH:mm", " HH:mm:ss" };

	public static long now() {
		return System.currentTimeMillis();
	}

	// 休眠, 被中断时保留中断标志
	public static void block(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// 日期: yyyy-MM-dd 或 yyyyMMdd, 可带 HH, HH:mm, HH:mm:ss
	public static Date getDate(String text) {
		for (String day : DAYS) {
			for (String hour : HOURS) {
				SimpleDateFormat format = new SimpleDateFormat(day + hour);
				format.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date date = text == null ? null : format.parse(text, pos);
				// 整段文字都须读完
				if (date != null && pos.getIndex() == text.length()) {
					return date;
				}
			}
		}
		throw new IllegalArgumentException("无法识别的日期: " + text);
	}
}
