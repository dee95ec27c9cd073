// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

public class TudouUtil {

	/**
	 * 是否测试环境, 由系统属性 tudou.testEnv 设置, 没有设置时为 false
	 */
	public static boolean isTestEnv() {
		return Boolean.getBoolean("tudou.testEnv");
	}
}
