/*
 * Bean-style holder for a data source and three port numbers: a upd port, a upd port count and a
 * TCP port, each exposed through a getter and setter.
 */
package com.eltevel.monitor;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 从UPD上接收信息的监听器
 */
public class MonitorServerUdpListener{
	private static Logger logger = Logger.getLogger(MonitorServerUdpListener.class);

	DataSource dataSource;

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * All three ports stay 0 until set.
	 */
	int updPort, updPortCount, tcpPort;


	public int getUpdPort() {
		return updPort;
	}

	public void setUpdPort(int updPort) {
		this.updPort = updPort;
	}

	public int getUpdPortCount() {
		return updPortCount;
	}

	public void setUpdPortCount(int updPortCount) {
		this.updPortCount = updPortCount;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	


}
