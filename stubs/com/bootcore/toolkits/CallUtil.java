// Stand-in for the missing com.bootcore toolkit: runs a block and masks what it throws.
package com.bootcore.toolkits;

import com.bootmain.logger.ServerLogit;

public class CallUtil {
	// 可抛出异常的代码块
	@FunctionalInterface
	public interface Block {
		void call() throws Exception;
	}

	// 执行代码块, 返回是否正常完成
	public static boolean maskCall(Block block) {
		return maskCall(block, false);
	}

	public static boolean maskCall(Block block, boolean print) {
		try {
			block.call();
			return true;
		} catch (Exception e) {
			if (print) {
				ServerLogit.error("执行出错", e);
			}
			return false;
		}
	}
}
