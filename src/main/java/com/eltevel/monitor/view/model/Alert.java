/*
 * Bean for one alert setting. It names the alert, points at a server by id and at a data name, and
 * holds a monitor type, a time period, a value and a display color. Its getters and setters only
 * store and return fields.
 */
package com.eltevel.monitor.view.model;

/**
 * 告警设置
 */
public class Alert {
	private int id;
	private String alertName;
	/**
	 * The server is referred to by numeric id here, whereas RunData and ExceptionData carry the
	 * server as a name string.
	 */
	private int serverId;
	private String dataName;
	private int monitorType;
	private int timePeriod;
	private int value;
	private String color;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlertName() {
		return alertName;
	}

	public void setAlertName(String alertName) {
		this.alertName = alertName;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public int getMonitorType() {
		return monitorType;
	}

	public void setMonitorType(int monitorType) {
		this.monitorType = monitorType;
	}

	public int getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
