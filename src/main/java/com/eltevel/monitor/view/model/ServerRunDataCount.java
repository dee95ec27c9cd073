/*
 * Pairs a server name with the number of run-data rows counted for that server.
 */
package com.eltevel.monitor.view.model;

/**
 * 每个服务器的运行数据条数
 */
public class ServerRunDataCount {
	private String server;
	private int dataCount;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}
}
