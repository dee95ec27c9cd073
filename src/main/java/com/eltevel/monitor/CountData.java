/*
 * Holds one monitor period's counts for a name, type and server. The three labels have setters,
 * while the four counters, starting at zero, have only getters, so just code in this package can
 * change them.
 */
package com.eltevel.monitor;

/**
 * 一个监控周期内的计数数据
 */
public class CountData {
	private String name;
	private int type;
	private String server;
	int data1 = 0;
	int data2 = 0;
	int data3 = 0;
	int data4 = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getData1() {
		return data1;
	}

	public int getData2() {
		return data2;
	}

	public int getData3() {
		return data3;
	}

	public int getData4() {
		return data4;
	}
}
