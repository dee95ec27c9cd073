/*
 * Keeps a map of StatValue per group name for each time window of period seconds. checkNeedRoll,
 * called by addStatValue and getRecentCompleteGroupStatValue, compares the window index of the
 * given time with the last one; on a change it hands the finished group map to the roll listener,
 * if set, then opens and stores a new empty map and drops the oldest windows beyond lastSize.
 * addStatValue creates a group's StatValue on first use within a window.
 */
package com.eltevel.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class TimePeriodGroupStat {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int period;
	private int lastSize;
	private String name;
	private HashMap<String, StatValue> currentGroupStatVal = null;
	private long periodIndex = -1;
	private String currentMonitorName = null;
	private TreeMap<String, HashMap<String, StatValue>> recentCountData = new TreeMap<>();

	private TimePeriodGroupStatRollListener rollListener = null;

	public TimePeriodGroupStat(String name, int period, int lastSize) {
		this.period = period;
		this.lastSize = lastSize;
		this.name = name;
	}

	public void setRollListener(TimePeriodGroupStatRollListener listener) {
		this.rollListener = listener;
	}

	public TreeMap<String, HashMap<String, StatValue>> getRecentCounterDatas() {
		return recentCountData;
	}

	public synchronized HashMap<String, StatValue> getRecentCompleteGroupStatValue() {
		Date now = new Date();
		checkNeedRoll(now);
		HashMap<String, StatValue> val = null;
		HashMap<String, StatValue> tmpVal = null;
		Iterator<String> ite = recentCountData.keySet().iterator();
		while (ite.hasNext()) {
			// val trails tmpVal by one key, so it ends on the second-newest entry, the last
			// completed window; with keys A, B, C it returns B, and with fewer than two entries it
			// returns null.
			val = tmpVal;
			String name = ite.next();
			tmpVal = recentCountData.get(name);
		}
		return val;
	}

	public StatValue getRecentCompleteStatValue(String groupName) {
		HashMap<String, StatValue> groupStatValue = getRecentCompleteGroupStatValue();
		if(groupStatValue==null){
			return null;
		}
		return groupStatValue.get(groupName);
	}

	public synchronized void checkNeedRoll(Date now) {
		long tmpPeriodIndex = (now.getTime() / 1000) / period;
		if (tmpPeriodIndex != periodIndex) {
			periodIndex = tmpPeriodIndex;
			// The caller's Date is moved back to the window start, which addStatValue then reads.
			now.setTime(tmpPeriodIndex * 1000 * period);
			currentMonitorName = name + "_" + sdf.format(now);
			// The first roll has no previous map, so the listener is not called then.
			if (rollListener != null && currentGroupStatVal != null) {
				rollListener.eventRoll(currentGroupStatVal);
			}
			currentGroupStatVal=new HashMap<>();
			// 保存当前统计快照
			recentCountData.put(currentMonitorName, currentGroupStatVal);
			// Keys carry a sortable date suffix, so firstKey removes the oldest window.
			if (recentCountData.size() > lastSize) {
				recentCountData.remove(recentCountData.firstKey());
			}
		}
	}

	public synchronized void addStatValue(String groupName, int val) {
		Date now = new Date();
		checkNeedRoll(now);
		StatValue statValue = currentGroupStatVal.get(groupName);
		if (statValue == null) {
			statValue = new StatValue();
			// If this call rolled the window, now was reset to the window start; otherwise it is
			// the current time.
			statValue.setStartTime(now.getTime());
			currentGroupStatVal.put(groupName, statValue);
		}
		statValue.addStatValue(val);
	}

	@Override
	public String toString() {
		return "TimePeriodStat:" + recentCountData;
	}

	public String getName() {
		return name;
	}
}
