/*
 * Length limits applied to exception names and logs before buffering.
 */
package com.eltevel.monitor;

public class MonitorConstant {
	// 异常日志名称的存储长度存储长度
	public static final int MAX_EXCEPTION_NAME_SIZE = 50;
	// 异常具体的长度存储长度
	public static final int MAX_EXCEPTION_LOG_SIZE = 1000;

}
