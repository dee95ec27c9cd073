/*
 * Samples the JVM once per call, reporting used heap, total heap and live thread count to the
 * monitor client as three status values.
 */
package com.eltevel.monitor.sensor;

import com.eltevel.monitor.MonitorClient;
import com.eltevel.monitor.MonitorConstants;

import java.lang.management.ManagementFactory;

/**
 * 每个监控周期采样一次JVM的运行数据
 */
public class JVMSensor {
	private MonitorClient client;

	public JVMSensor(MonitorClient client) {
		this.client = client;
	}

	public void actSensor() {
		Runtime rt = Runtime.getRuntime();
		// Integer division turns bytes into whole megabytes and drops the rest, e.g. 1610612736
		// bytes gives 1536.
		long totalMem = rt.totalMemory() / 1024 / 1024;
		// Used memory is the total heap now held by the JVM minus its free part, not the maximum
		// heap.
		long usedMem = (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024;
		// Each value name is the JVM prefix followed by a fixed suffix.
		client.recordStatusData(MonitorConstants.NAME_JVM + "usedMem", (int) usedMem);
		client.recordStatusData(MonitorConstants.NAME_JVM + "totalMem", (int) totalMem);
		client.recordStatusData(MonitorConstants.NAME_JVM + "threads", ManagementFactory.getThreadMXBean().getThreadCount());
	}
}
