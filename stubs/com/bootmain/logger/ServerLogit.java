// Stand-in for the missing com.bootmain logger: one line a record, with time, level and thread.
package com.bootmain.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerLogit {
	public static void info(Object... parts) {
		StringBuilder text = new StringBuilder();
		for (Object part : parts) {
			text.append(part);
		}
		log("INFO", text.toString(), null);
	}

	public static void warn(String msg) {
		log("WARN", msg, null);
	}

	public static void error(String msg) {
		log("ERROR", msg, null);
	}

	public static void error(String msg, Throwable e) {
		log("ERROR", msg, e);
	}

	private static synchronized void log(String level, String msg, Throwable e) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		System.out.println(time + " " + level + " [" + Thread.currentThread().getName() + "] " + msg);
		if (e != null) {
			e.printStackTrace(System.out);
		}
	}
}
