/*
 * Keeps one StatValue per time slot, rolled by a timer instead of by incoming samples. The
 * constructor runs the roll once so currentStatVal exists, then schedules it every period seconds
 * on a single-thread executor. Each roll publishes a new StatValue through the volatile field and,
 * under the write lock, files it in recentCountData while dropping entries beyond lastSize.
 * addStatValue feeds whichever StatValue is current, and getRecentCompleteStatValue reads the
 * second-newest entry under the read lock.
 */
package com.eltevel.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TimePeriodStat {
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	private int period;
	private int lastSize;
	private String name;
	private volatile StatValue currentStatVal = null;
	private String currentMonitorName = null;
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
	private Lock readLock = rwLock.readLock();
	private Lock writeLock = rwLock.writeLock();
	private TreeMap<String, StatValue> recentCountData = new TreeMap<>();

	private void init() {
		ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
		Runnable roll = new Runnable() {
			@Override
			public void run() {
				Date now = new Date();
				long tmpPeriodIndex = (now.getTime() / 1000) / period;
				StringBuilder buf=new StringBuilder();
				// Keys read name_index(HH:mm:ss); as strings they sort by index while the indexes
				// have the same number of digits.
				buf.append(name).append("_").append(tmpPeriodIndex).append("(");
				buf.append(sdf.format(now)).append(")");
				currentMonitorName = buf.toString();
				currentStatVal = new StatValue();
				// The start time is the real roll time, which is offset from the index boundary
				// because the schedule counts from construction.
				currentStatVal.setStartTime(now.getTime());
				try {
					writeLock.lock();
					// 保存当前统计快照
					recentCountData.put(currentMonitorName, currentStatVal);
					if (recentCountData.size() > lastSize) {
						recentCountData.remove(recentCountData.firstKey());
					}
				} finally {
					writeLock.unlock();
				}
			}
		};
		// 先建好第一个周期, 构造后就可以 addStatValue
		roll.run();
		// The first timed roll comes one period after the initial run, not at the next period
		// boundary.
		pool.scheduleAtFixedRate(roll, period, period, TimeUnit.SECONDS);
	}

	public TimePeriodStat(String name, int period, int lastSize) {
		this.period = period;
		this.lastSize = lastSize;
		this.name = name;
		init();
	}

	public TreeMap<String, StatValue> getRecentCounterDatas() {
		return recentCountData;
	}

	public StatValue getRecentCompleteStatValue() {
		StatValue val = null;
		StatValue tmpVal = null;
		try {
			readLock.lock();
			Iterator<String> ite = recentCountData.keySet().iterator();
			while (ite.hasNext()) {
				// val trails tmpVal by one key and ends on the second-newest slot, so it is null
				// until the second roll.
				val = tmpVal;
				String name = ite.next();
				tmpVal = recentCountData.get(name);
			}
		} finally {
			readLock.unlock();
		}
		return val;
	}

	public void addStatValue(int val) {
		currentStatVal.addStatValue(val);
	}

	@Override
	public String toString() {
		return "TimePeriodStat:" + recentCountData;
	}

	public String getName() {
		return name;
	}

}
