/*
 * Builds the two JSON replies that MonitorServer sends back to clients.
 */
package com.eltevel.monitor;

import java.util.Date;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class MonitorUtil {
	private static Logger logger = Logger.getLogger(MonitorUtil.class);

	/**
	 * 将消息组织成JSon结构
	 * 
	 * @param message
	 * @return
	 */
	static String createErr(String message) {
		// Example result: {"error":"db error"}.
		JSONObject value = new JSONObject();
		value.put("error", message);
		return value.toString();
	}

	/**
	 * 组织成JSon数据
	 * 
	 * @return String
	 */
	static String createSuccess() {
		// The time is sent as a string of epoch milliseconds, which the client parses to set its
		// clock offset.
		JSONObject value = new JSONObject();
		value.put("success", "true");
		Date now = new Date();
		value.put("time", now.getTime() + "");
		return value.toString();
	}

}
