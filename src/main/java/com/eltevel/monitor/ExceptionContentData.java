/*
 * Holds one exception record, a short name and its log text, as buffered by the client and stored
 * by the server.
 */
package com.eltevel.monitor;

/**
 * 异常日志数据
 */
public class ExceptionContentData {
	private String name;
	private String exceptionLog;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExceptionLog() {
		return exceptionLog;
	}

	public void setExceptionLog(String exceptionLog) {
		this.exceptionLog = exceptionLog;
	}

}
