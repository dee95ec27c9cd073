/*
 * Collects distinct objects per time window in a HashSet, so a window's set size is its count of
 * unique values seen.
 */
package com.eltevel.monitor;

import java.util.HashSet;

public class TimePeriodHashSetCounter extends TimePeriodAbstractCounter<HashSet<Object>, Object> {

	public TimePeriodHashSetCounter(String name, int period, int maxSavePeriodSize) {
		super(name, period, maxSavePeriodSize);
	}

	@Override
	public void doCount(Object t) {
		currentContainer.add(t);
	}

	@Override
	public HashSet<Object> newCT() {
		return new HashSet<>();
	}

}
