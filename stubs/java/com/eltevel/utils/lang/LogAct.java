// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

/**
 * LogUtil 的日志输出接口
 */
public interface LogAct {
	void error(String info, Throwable thr);

	void info(String info);

	void warn(String info, Throwable thr);
}
