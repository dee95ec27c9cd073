/*
 * Counts how many times each value is seen, keeping per-value totals in a sorted map and printing
 * them one per line in key order.
 */
package com.eltevel.monitor;

import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 按值分类计数的统计数据
 */
public class ClassifyStat<T> {
	
	
	
	private TreeMap<T, Integer> statData = new TreeMap<T, Integer>();

	TreeMap<T, Integer> getStatData() {
		return statData;
	}

	/**
	 * 计数
	 * 
	 * @param type
	 */
	public void count(T type) {
		// A value seen for the first time starts at 1, and each later call adds one to it.
		Integer val = statData.get(type);
		if (val == null) {
			statData.put(type, 1);
		} else {
			statData.put(type, val + 1);
		}

	}

	@Override
	public String toString() {
		TreeSet<T> keys = new TreeSet<T>();
		keys.addAll(statData.keySet());
		StringBuilder buf = new StringBuilder();
		for (T key : keys) {
			buf.append(key.toString()).append(":").append(statData.get(key));
			buf.append("\r\n");
		}
		return buf.toString();
	}

}
