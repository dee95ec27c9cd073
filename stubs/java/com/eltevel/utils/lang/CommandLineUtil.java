// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

import java.util.Properties;

public class CommandLineUtil {

	/**
	 * 解析 --name value 形式的参数, 单独的 --flag 值为空串
	 */
	public static Properties parseCommandParam(String[] args) {
		Properties prop = new Properties();
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("--")) {
				continue;
			}
			String name = args[i].substring(2);
			if (i + 1 < args.length && !args[i + 1].startsWith("--")) {
				prop.setProperty(name, args[++i]);
			} else {
				prop.setProperty(name, "");
			}
		}
		return prop;
	}

	public static String getParam(Properties prop, String name) {
		return prop.getProperty(name);
	}

	public static String getParam(Properties prop, String name, String defaultValue) {
		return prop.getProperty(name, defaultValue);
	}
}
