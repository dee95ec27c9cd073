/*
 * Sums integer increments per time window on top of TimePeriodAbstractCounter, each window holding
 * an IntegerSumValue whose value field doCount adds to.
 */
package com.eltevel.monitor;

public class TimePeriodCounter extends TimePeriodAbstractCounter<IntegerSumValue, Integer> {

	public static class IntSum {
		public int value;
	}
	

	public TimePeriodCounter(String name, int period, int maxSavePeriodSize) {
		super(name, period, maxSavePeriodSize);
	}

	/**
	 * 获取当前周期Integer值
	 * 
	 * @return
	 */
	public synchronized Integer checkLastValue() {
		// Reads the open window without rolling, so after an idle gap it still shows the last
		// active window's total.
		return currentContainer.value;
	}

	/**
	 * 增加计数器, 默认步长为1
	 */
	public synchronized void increaseCounter() {
		counter(1);
	}

	@Override
	public void doCount(Integer t) {
		currentContainer.value+=t;
	}

	@Override
	public IntegerSumValue newCT() {
		return new IntegerSumValue();
	}
}
