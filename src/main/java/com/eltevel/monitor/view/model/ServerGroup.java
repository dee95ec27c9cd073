/*
 * Bean for a named server group. Its members are stored as one newline-separated string and split
 * into a list whenever asked.
 */
package com.eltevel.monitor.view.model;

import java.util.ArrayList;

/**
 * 服务器组
 */
public class ServerGroup {
	private int id;
	private String name;
	private String groupServer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupServer() {
		return groupServer;
	}

	public void setGroupServer(String groupServer) {
		this.groupServer = groupServer;
	}

	/**
	 * 组内的服务器名, GroupServer中一行一个
	 */
	public ArrayList<String> getGroupServerList() {
		ArrayList<String> servers = new ArrayList<String>();
		// A null member string yields an empty list, not null.
		if (groupServer == null) {
			return servers;
		}
		// Trimming each piece also strips a trailing \r, so CRLF text works, and blank lines are
		// skipped. E.g. "a\n\n b \r\n" gives [a, b]. Duplicate names are kept.
		for (String line : groupServer.split("\n")) {
			line = line.trim();
			if (line.length() > 0) {
				servers.add(line);
			}
		}
		return servers;
	}
}
