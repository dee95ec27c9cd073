/*
 * Holds the client settings that MonitorClient.init copies: period length in seconds, server name,
 * server URL and a per-period exception cap. They are set through setters or loaded from an XML
 * properties file.
 */
package com.eltevel.monitor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 系统配置<br>
 */
public class MonitorClientConfig {

	private int monitorPeriod;

	public int getMonitorPeriod() {
		return monitorPeriod;
	}

	public void setMonitorPeriod(int monitorPeriod) {
		this.monitorPeriod = monitorPeriod;
	}

	public String getClientSrvName() {
		return clientSrvName;
	}

	public void setClientSrvName(String clientSrvName) {
		this.clientSrvName = clientSrvName;
	}

	public String getSrvUrl() {
		return srvUrl;
	}

	public void setSrvUrl(String srvUrl) {
		this.srvUrl = srvUrl;
	}

	private String clientSrvName;
	private String srvUrl;

	private int maxPeriodExceptionCount = 1000;

	public int getMaxPeriodExceptionCount() {
		return maxPeriodExceptionCount;
	}

	public void setMaxPeriodExceptionCount(int maxPeriodExceptionCount) {
		this.maxPeriodExceptionCount = maxPeriodExceptionCount;
	}

	/**
	 * Reads MonitorPeriod, ServerName and SrvUrl, while the exception cap keeps its value, default
	 * 1000. A missing or non-numeric MonitorPeriod throws NumberFormatException.
	 */
	public void load(String filepath) throws IOException {
		Properties prop = new Properties();
		try (FileInputStream fis = new FileInputStream(filepath)) {
			prop.loadFromXML(fis);
		}
		this.monitorPeriod = Integer.parseInt(prop.getProperty("MonitorPeriod"));
		this.clientSrvName = prop.getProperty("ServerName");
		this.srvUrl = prop.getProperty("SrvUrl");
	}
}
