/*
 * Bean for one recorded exception. It holds the server by name and by IP, the day as an int and
 * the time as a Date, the exception's name and its log text.
 */
package com.eltevel.monitor.view.model;

import java.util.Date;

/**
 * 异常数据
 */
public class ExceptionData {
	private int id;
	private String server;
	private String serverIp;
	/**
	 * The day is stored as a plain int, apart from time.
	 */
	private int day;
	private Date time;
	private String name;
	private String exceptionLog;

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

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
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

	/**
	 * The Date is stored as passed, not copied, so the caller and this object share it.
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExceptionLog() {
		return exceptionLog;
	}

	public void setExceptionLog(String exceptionLog) {
		this.exceptionLog = exceptionLog;
	}
}
