/*
 * Splits time into fixed windows of period seconds and keeps one user-supplied container per
 * window. counter() works out the window of the current time; when it differs from the last one it
 * files the finished container under a name built from the window start, trims the oldest entries
 * beyond maxSavePeriodSize, and takes a fresh container from newCT() before passing the event to
 * doCount(). Subclasses supply newCT() and doCount(), which counter() calls while holding the
 * instance lock. The constructor opens the first window, so currentContainer exists before any
 * event arrives.
 */
package com.eltevel.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

/**
 * 统计管理器
 * 间隔一段时间，产生一个统计值CT，放到一个 TreeMap<String, CT> 里面，最大保存size由(maxSavePeriodSize)参数确定。<br/>
 * CT由用户提供，通过重写newCT()方法来提供。<br/>
 * 统计运算由用户提供，<br/>
 * 
 *
 */
public abstract class TimePeriodAbstractCounter<CT, T> {
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int period;
	private int maxSavePeriodSize;
	private String name;
	protected CT currentContainer = null;
	/**
	 * Window index is epoch seconds divided by period, e.g. period 60 at 125 s gives index 2.
	 */
	private long periodIndex = -1;
	private String currentMonitorName = null;
	private TreeMap<String, CT> recentCountData = new TreeMap<>();

	/**
	 * @param name
	 *            统计器名称
	 * @param period
	 *            时间周期，单位秒
	 * @param maxSavePeriodSize
	 *            最大保存周期个数
	 */
	public TimePeriodAbstractCounter(String name, int period, int maxSavePeriodSize) {
		this.period = period;
		this.maxSavePeriodSize = maxSavePeriodSize;
		this.name = name;
		periodIndex = (System.currentTimeMillis() / 1000) / period;
		newPeriod();
	}

	private void newPeriod() {
		currentContainer = newCT();
		Date dt = new Date(periodIndex * 1000 * period);
		// The "yyyy-MM-dd HH:mm:ss" suffix sorts in time order, so the TreeMap's first key is the
		// oldest window and its last key the newest completed one.
		currentMonitorName = name + "_" + sdf.format(dt);
	}

	/**
	 * 获取保存的周期的数目
	 * 
	 * @return
	 */
	public int getPeriodSize() {
		return recentCountData.size();
	}

	/**
	 * 获取当前周期的CT值, 返回的CT大小按照创建时的大小
	 * 
	 * @return
	 */
	public CT getCurrentCounterValue() {
		return currentContainer;
	}
	/**
	 * 获取当前周期和之前的历史周期CT值
	 * @return
	 */
	public synchronized TreeMap<String, CT> getRecentCounterContainerMap() {
		TreeMap<String, CT> tmpMap=new TreeMap<>();
		// The live container appears under the key "current" beside the completed windows; the map
		// is new, but the containers in it are the same objects the counter keeps using.
		tmpMap.put("current", currentContainer);
		tmpMap.putAll(recentCountData);
		return tmpMap;
	}

	/**
	 * 获取保存时间最新的过期的count 值 <br/>
	 * 返回的CT大小为(currentTime-period)时间段的大小值 <br/>
	 * 
	 * @return 如果count 为0，则返回null
	 */
	public synchronized CT getLastCompleteContainer() {
		if (recentCountData.size() == 0) {
			return null;
		}
		String key = recentCountData.lastKey();
		return recentCountData.get(key);
	}

	/**
	 * 统计运算
	 */
	public abstract void doCount(T t);

	/**
	 * 创建CT
	 * 
	 * @return
	 */
	public abstract CT newCT();

	/**
	 * 标记运算事件实践，时间为当前时间
	 * @param t
	 */
	public synchronized void counter(T t) {
		long tmpPeriodIndex = (System.currentTimeMillis() / 1000) / period;
		// Windows roll only when an event arrives: a window with no events is never filed, and the
		// current container keeps the last active window's data until the next call.
		if (tmpPeriodIndex != periodIndex) {
			if (currentMonitorName != null) {
				// 保存当前统计快照
				recentCountData.put(currentMonitorName, currentContainer);
				// With maxSavePeriodSize 5, filing a sixth window evicts the oldest key.
				if (recentCountData.size() > maxSavePeriodSize) {
					recentCountData.remove(recentCountData.firstKey());
				}
			}
			periodIndex = tmpPeriodIndex;
			newPeriod();
			// The event belongs to the new window, so it is counted only after the roll.
			doCount(t);
		} else {
			doCount(t);
		}
	}

	public String getName() {
		return name;
	}

}
