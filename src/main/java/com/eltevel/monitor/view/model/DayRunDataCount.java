/*
 * Pairs a day, kept as a string, with the number of run-data rows counted for it.
 */
package com.eltevel.monitor.view.model;

/**
 * 每天的运行数据条数
 */
public class DayRunDataCount {
	private String day;
	private int dataCount;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}
}
