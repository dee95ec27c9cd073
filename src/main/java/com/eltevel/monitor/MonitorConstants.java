/*
 * Numeric type codes and name prefixes that mark what each sent counter means; counters are keyed
 * by prefix plus the caller's name.
 */
package com.eltevel.monitor;

/**
 * 监控物理类库中的常量
 */
public class MonitorConstants {

	public static final int TYPE_COUNT_ADD = 1;
	public static final int TYPE_COUNT_SINGLE = 2;
	public static final int TYPE_CACHE_RATE = 3;

	/**
	 * 进程统计数据类型
	 */
	public static final String NAME_PROCESS_COUNT = "pro.";
	/**
	 * 缓存统计数据类型
	 */
	public static final String NAME_CACHE_RATE = "cache.";

	/**
	 * JVM相关的监控数据名称前缀
	 */
	public static final String NAME_JVM = "jvm.";

}
