/*
 * Bean for one run-data row, holding server, client IP, day, time, type, name and four counters.
 * getDate joins the yyyyMMdd day number and the clock part of time into one Date in the default
 * time zone.
 */
package com.eltevel.monitor.view.model;

import java.util.Calendar;
import java.util.Date;

/**
 * 运行数据
 */
public class RunData {
	private int id;
	private String server;
	private String clientIp;
	private int day;
	private Date time;
	private int type;
	private String name;
	private int data1;
	private int data2;
	private int data3;
	private int data4;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getData1() {
		return data1;
	}

	public void setData1(int data1) {
		this.data1 = data1;
	}

	public int getData2() {
		return data2;
	}

	public void setData2(int data2) {
		this.data2 = data2;
	}

	public int getData3() {
		return data3;
	}

	public void setData3(int data3) {
		this.data3 = data3;
	}

	public int getData4() {
		return data4;
	}

	public void setData4(int data4) {
		this.data4 = data4;
	}

	/**
	 * Day(yyyyMMdd)和Time(时分秒)合成的时刻
	 */
	public Date getDate() {
		// Only the hour, minute and second are read from time, and its date part is ignored. time
		// must be non-null, since Calendar.setTime reads it.
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTime(time);
		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, which set() below leaves alone.
		// Without it, the current instant's milliseconds would end up in the result.
		cal.clear();
		// Calendar months start at zero, hence the -1. E.g. day 20010203 splits into year 2001,
		// month 2-1=1 (February) and day 3.
		cal.set(day / 10000, day / 100 % 100 - 1, day % 100, timeCal.get(Calendar.HOUR_OF_DAY),
				timeCal.get(Calendar.MINUTE), timeCal.get(Calendar.SECOND));
		return cal.getTime();
	}
}
