/*
 * Routes LogUtil output to log4j and, for errors, also to a MonitorClient. setToLogUtil installs
 * an instance, and each error is logged locally and then buffered as an exception record.
 */
package com.eltevel.monitor;

import com.eltevel.utils.lang.LogAct;
import com.eltevel.utils.lang.LogUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

/**
 * 把LogUtil的错误输出重定向到MonitorClient上面
 */
public class MonitorClientLogAct implements LogAct {
	private static Logger logger = Logger.getLogger(MonitorClientLogAct.class);

	MonitorClient client;

	/**
	 * 设置到LogUtil上面
	 * 
	 * @param client
	 */
	public static void setToLogUtil(MonitorClient client) {
		LogUtil.init(new MonitorClientLogAct(client));
	}

	MonitorClientLogAct(MonitorClient client) {
		this.client = client;
	}

	public void error(String info, Throwable thr) {
		// 输出到本地一份
		logger.error(info, thr);
		// 发送到监控服务器去
		CharArrayWriter cw = new CharArrayWriter();
		// The message, a CRLF and any stack trace form the record's log; the message alone becomes
		// its name, which the client truncates.
		PrintWriter pw = new PrintWriter(cw);
		pw.write(info);
		pw.write("\r\n");
		if (thr != null) {
			thr.printStackTrace(pw);
		}
		pw.close();
		cw.close();
		client.addExceptionData(info, cw.toString());
	}

	public void info(String info) {
		logger.info(info);
	}

	public void warn(String info, Throwable thr) {
		logger.warn(info, thr);
	}

}
