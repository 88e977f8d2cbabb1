// Stand-in for the missing com.bootcore toolkit: the application's data folder.
package com.bootcore.toolkits.sunjvm;

import java.nio.file.Paths;

public class JGlobal {
	// 系统属性 app.data, 否则为工作目录下的 appdata
	public static String appData() {
		String dir = System.getProperty("app.data");
		return dir != null ? dir : Paths.get("appdata").toAbsolutePath().toString();
	}
}
