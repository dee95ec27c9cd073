/*
 * Contract for a pluggable check whose string result the alive query returns; UNKNOW marks an
 * unregistered check.
 */
package com.eltevel.monitor.appfilter;

public interface AliveAction {
	public static final String SUCCESS = "0";
	public static final String FAIL = "99";
	public static final String UNKNOW = "-1";
	/**
	 * 业务自定制检查内部是否是备份机机器
	 * @return 是否是备份机器, 
	 * "0" 不是备份机器
	 * "99" 是备份机器
	 */
	String isAlive();
}
