// Stand-in for the missing com.bootcore toolkit: ends the process after a delay.
package com.bootcore.testage;

import java.util.Timer;
import java.util.TimerTask;

public class PerfUtil {
	// 立即返回, ms毫秒后以System.exit(1)结束进程
	public static void exitAfter(long ms) {
		new Timer("exit-after", true).schedule(new TimerTask() {
			@Override
			public void run() {
				System.exit(1);
			}
		}, ms);
	}
}
