/*
 * Hands out a JAMon monitor labelled by the current time window, so timings taken through it are
 * grouped per window of period seconds. The first call in each new window records that window's
 * monitor in recentMonitors, which is trimmed to lastSize labels; the kept monitors are those
 * first-started instances.
 */
package com.eltevel.monitor;

import com.jamonapi.Monitor;
import com.jamonapi.MonitorFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class TimePeriodMonitorGroup {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private long periodIndex = -1;
	private int period;
	private int lastSize;
	private String name;
	private TreeMap<String, Monitor> recentMonitors = new TreeMap<>();
	private String currentMonitorName = null;

	public TimePeriodMonitorGroup(String name, int period, int lastSize) {
		this.period = period;
		this.lastSize = lastSize;
		this.name = name;
	}

	public TreeMap<String, Monitor> getAllMonitor() {
		return recentMonitors;
	}

	public synchronized Monitor getMonitor() {
		Date now = new Date();
		long tmpPeriodIndex = (now.getTime() / 1000) / period;
		if (tmpPeriodIndex != periodIndex) {
			periodIndex = tmpPeriodIndex;
			now.setTime(tmpPeriodIndex * 1000 * period);
			currentMonitorName = name + "_" + sdf.format(now);
			// JAMon aggregates by label, so every monitor started under the same window label adds
			// to one shared set of statistics.
			Monitor monitor = MonitorFactory.start(currentMonitorName);
			recentMonitors.put(currentMonitorName, monitor);
			if (recentMonitors.size() > lastSize) {
				// The date-formatted labels sort chronologically, so the oldest window is dropped.
				recentMonitors.remove(recentMonitors.firstKey());
			}
			return monitor;
		} else {
			Monitor monitor = MonitorFactory.start(currentMonitorName);
			return monitor;
		}
	}
}
