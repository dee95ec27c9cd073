/*
 * Callback that the speed test runs once per iteration, with one data line or null.
 */
package com.eltevel.monitor.speedtest;

/**
 * 测试接口，实现具体的执行
 *
 */
public interface SpeedTestAct {
	public void doAct(String lineStr);
}
