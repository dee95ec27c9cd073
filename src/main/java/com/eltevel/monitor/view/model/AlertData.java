/*
 * Bean for one alert record. It holds the data id it refers to, the time it was raised, a status
 * code and a free-text memo.
 */
package com.eltevel.monitor.view.model;

import java.util.Date;

/**
 * 告警记录
 */
public class AlertData {
	private int id;
	private int dataId;
	private Date alertTime;
	private int status;
	private String memo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public Date getAlertTime() {
		return alertTime;
	}

	/**
	 * The Date is kept as the given object, so later changes to it show through this record.
	 */
	public void setAlertTime(Date alertTime) {
		this.alertTime = alertTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
