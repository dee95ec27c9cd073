/*
 * Receives JSON reports from monitor clients and stores them. Each entry of values becomes a
 * run-data row, and the exceptions array is stored as one batch. init must run first, since it
 * sets the shared data source and the server instance used by the DAOs and by the client's test
 * mode. The reply is a small JSON text that the client reads for an error or for the server time.
 */
package com.eltevel.monitor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 监控服务器
 */
public class MonitorServer {
	private static Logger logger = Logger.getLogger(MonitorServer.class);

	public static MonitorServer server;
	static DataSource databaseSource;

	public static void init(DataSource ds) {
		databaseSource = ds;
		server = new MonitorServer();
	}

	private String __addRunData(String jsonStr, String clientIp) {
		logger.info(clientIp);
		logger.info(jsonStr);
		JSONObject baseValue = null;
		try {
			// Malformed JSON ends the request with an error reply before anything is stored.
			baseValue = (JSONObject) JSONValue.parseWithException(jsonStr);
		} catch (Exception ex) {
			logger.info("", ex);
			return MonitorUtil.createErr("parse Json error");
		}

		JSONObject values = (JSONObject) baseValue.get("values");
		String clientSrvName = (String) baseValue.get("server");
		Iterator ite = values.keySet().iterator();
		while (ite.hasNext()) {
			// Failures are caught per entry, so one bad value is logged and skipped while the
			// others are still saved. data3 and data4 default to 0 when absent.
			try {
				String key = (String) ite.next();
				JSONObject cdValue = (JSONObject) values.get(key);
				int data1 = Integer.parseInt((String) cdValue.get("data1"));
				int data2 = Integer.parseInt((String) cdValue.get("data2"));
				int data3 = 0;
				if (cdValue.containsKey("data3")) {
					data3 = Integer.parseInt((String) cdValue.get("data3"));
				}
				int data4 = 0;
				if (cdValue.containsKey("data4")) {
					data4 = Integer.parseInt((String) cdValue.get("data4"));
				}
				int type = Integer.parseInt((String) cdValue.get("type"));
				String name = (String) cdValue.get("name");
				String server = (String) cdValue.get("server");
				MonitorDAO.addRunData(server, clientIp, name, type, data1, data2, data3, data4);
			} catch (Exception ex) {
				logger.error("addRunData", ex);
			}
		}
		// 添加异常日志。如果添加再次抛出异常，就报错
		JSONArray exceptions = (JSONArray) baseValue.get("exceptions");
		// A missing exceptions array is allowed. A database error here turns the whole reply into
		// an error even though the run data was already saved.
		if (exceptions != null) {
			int size = exceptions.size();
			// 收集当前所有异常日志数据
			ArrayList<ExceptionContentData> datas = new ArrayList<ExceptionContentData>();
			for (int i = 0; i < size; i++) {
				JSONObject exValue = (JSONObject) exceptions.get(i);
				String name = (String) exValue.get("name");
				String log = (String) exValue.get("log");
				ExceptionContentData exData = new ExceptionContentData();
				exData.setExceptionLog(log);
				exData.setName(name);
				datas.add(exData);
			}
			if (datas.size() > 0) {
				try {
					ExceptionDataDAO.addExceptionData(datas, clientSrvName, clientIp);
				} catch (SQLException e) {
					logger.error("", e);
					return MonitorUtil.createErr("db error");
				}
			}
		}
		return MonitorUtil.createSuccess();
	}

	public String addRunData(String jsonStr, String clientIp) {
		return __addRunData(jsonStr, clientIp);
	}
}
