// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

import org.apache.log4j.Logger;

/**
 * 日志输出, init 设置了 LogAct 就输出到它, 否则输出到 log4j
 */
public class LogUtil {
	private static Logger logger = Logger.getLogger(LogUtil.class);
	private static LogAct logAct = null;

	public static void init(LogAct act) {
		logAct = act;
	}

	public static void error(String info, Throwable thr) {
		if (logAct != null) {
			logAct.error(info, thr);
		} else {
			logger.error(info, thr);
		}
	}
}
