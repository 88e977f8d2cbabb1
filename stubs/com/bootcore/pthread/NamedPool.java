// Stand-in for the missing com.bootcore toolkit: a thread factory naming its threads prefix-N.
package com.bootcore.pthread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedPool implements ThreadFactory {
	private final String prefix;

	private final AtomicInteger count = new AtomicInteger();

	public NamedPool(String prefix) {
		this.prefix = prefix;
	}

	// 非守护线程, 读取线程使进程保持运行
	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, prefix + "-" + count.incrementAndGet());
	}
}
