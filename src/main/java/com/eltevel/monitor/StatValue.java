/*
 * Accumulates the running count, sum, minimum and maximum of integer samples: addStatValue updates
 * all four under one lock, and getAvg and toString derive the average from sum and count.
 * startTime is set by the owner to stamp when its sample window began.
 */
package com.eltevel.monitor;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class StatValue {
	private static final Logger log = Logger.getLogger(StatValue.class);
	private ReentrantLock lock = new ReentrantLock();
	private long startTime;
	private int totalValue = 0;
	private int count = 0;
	private int minValue = 0;
	private int maxValue = 0;

	void addStatValue(int val) {
		try {
			lock.lock();
			// the first value initializes both bounds
			if (count == 0 || val > maxValue) {
				maxValue = val;
			}
			if (count == 0 || val < minValue) {
				minValue = val;
			}
			count++;
			totalValue += val;
		} finally {
			lock.unlock();
		}
	}

	public int getTotalValue() {
		return totalValue;
	}

	public float getAvg() {
		// An empty StatValue reports an average of 0 instead of dividing by zero.
		if (count <= 0) {
			return (float) 0;
		}
		// Float division keeps the fraction, e.g. total 7 over count 2 gives 3.5 rather than 3.
		return (float) totalValue / (float) count;
	}

	public int getCount() {
		return count;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(" total:" + totalValue);
		buf.append(" count:" + count);
		buf.append(" avg:" + getAvg());
		buf.append(" min:" + minValue);
		buf.append(" max:" + maxValue);
		return buf.toString();
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
