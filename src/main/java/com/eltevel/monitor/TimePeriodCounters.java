/*
 * Keeps counterCount parallel int counters per time window of period seconds. increaseCounter
 * finds the window of the current time; on a new window it allocates a fresh zeroed array, names
 * it by the window start, stores it in recentCountData at once and drops the oldest entries beyond
 * lastSize. The newest map entry is therefore the live array, which later increments in the same
 * window keep changing. toString lists every kept window's values.
 */
package com.eltevel.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class TimePeriodCounters {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int period;
	private int lastSize;
	private String name;
	private int[] currentValue = null;
	private long periodIndex = -1;
	private String currentMonitorName = null;
	private int counterCount;
	private TreeMap<String, int[]> recentCountData = new TreeMap<>();

	public TimePeriodCounters(int counterCount, String name, int period, int lastSize) {
		this.counterCount = counterCount;
		this.period = period;
		this.lastSize = lastSize;
		this.name = name;
		// This first array is never stored: periodIndex starts at -1, so the first increaseCounter
		// always opens a new window and replaces it.
		currentValue = new int[counterCount];
		for (int i = 0; i < counterCount; i++) {
			currentValue[i] = 0;
		}
	}

	public int[] getCurrentCounterValue() {
		return currentValue;
	}

	public TreeMap<String, int[]> getRecentCounterDatas() {
		return recentCountData;
	}

	/**
	 * 增加计数器
	 */
	public synchronized void increaseCounter(int countIndex) {
		Date now = new Date();
		long tmpPeriodIndex = (now.getTime() / 1000) / period;
		if (tmpPeriodIndex != periodIndex) {
			periodIndex = tmpPeriodIndex;
			now.setTime(tmpPeriodIndex * 1000 * period);
			currentMonitorName = name + "_" + sdf.format(now);
			currentValue = new int[counterCount];
			for (int i = 0; i < counterCount; i++) {
				currentValue[i] = 0;
			}
			// countIndex must lie in 0..counterCount-1, or the array access throws
			// ArrayIndexOutOfBoundsException.
			currentValue[countIndex]++;
			// 保存当前统计快照
			recentCountData.put(currentMonitorName, currentValue);
			// The date-formatted keys sort chronologically, so firstKey is the oldest window.
			if (recentCountData.size() > lastSize) {
				recentCountData.remove(recentCountData.firstKey());
			}
		} else {
			currentValue[countIndex]++;
		}
	}

	public synchronized String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("TimePeriodCounters->");
		for (String name : recentCountData.keySet()) {
			buf.append("{");
			buf.append(name).append(":");
			int[] values = recentCountData.get(name);
			for (int i = 0; i < values.length; i++) {
				// Each value is preceded by a comma, giving entries such as {n:,3,0,1}.
				buf.append(",").append(values[i]);
			}
			buf.append("}");
		}
		return buf.toString();
	}
}
