/*
 * Static database helpers over MonitorServer's data source: they list and add server names and
 * insert one run-data row per received counter. Each call builds a new JdbcTemplate, and the
 * database fills in the day and time.
 */
package com.eltevel.monitor;

import java.text.SimpleDateFormat;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 操作数据库
 */
public class MonitorDAO {
	private static Logger logger = Logger.getLogger(MonitorDAO.class);

	/**
	 * 加载所有服务器名
	 * 
	 * @return
	 */
	public static HashSet<String> loadAllServer() {
		// Returns an empty set when the table has no rows.
		JdbcTemplate jt = new JdbcTemplate(MonitorServer.databaseSource);
		String sql = "SELECT Name FROM `TBL_MONITOR_SERVER` ";
		SqlRowSet srs = jt.queryForRowSet(sql);
		HashSet<String> res = new HashSet<String>();
		while (srs.next()) {
			// Collecting into a set drops duplicate names.
			res.add(srs.getString("Name"));
		}
		return res;
	}

	/**
	 * 增加服务器名
	 * 
	 * @param name
	 * @param description
	 */
	public static void addServer(String name, String description) {

		JdbcTemplate jt = new JdbcTemplate(MonitorServer.databaseSource);
		String sql = "insert into " + "TBL_MONITOR_SERVER(Name,Description)" + " values(?,?)";
		jt.update(sql, new Object[] { name, description });
	}

	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 添加一条运行数据
	 * 
	 * @param server
	 * @param clientIp
	 * @param name
	 * @param type
	 * @param data1
	 * @param data2
	 * @param data3
	 * @param data4
	 */
	public static void addRunData(String server, String clientIp, String name, int type, int data1, int data2, int data3,
			int data4) {

		String sql = "INSERT INTO `TBL_RUN_DATA` "
				+ "(`Server` ,`Day` ,`Time` ,`Type` ,`Name` ,`Data1` ,`Data2`,`Data3` ,`Data4`,`ClientIp`)"
				+ "VALUES (? ,DATE_FORMAT(now(),'%Y%m%d'), CURRENT_TIME() ,? ,? ,?,?,? ,?,?);";
		// The order must match the placeholders: Server, Type, Name, Data1 to Data4, then
		// ClientIp, since SQL functions fill Day and Time.
		Object[] param = new Object[8];
		param[0] = server;
		param[1] = type;
		param[2] = name;
		param[3] = data1;
		param[4] = data2;
		param[5] = data3;
		param[6] = data4;
		param[7] = clientIp;
		JdbcTemplate jt = new JdbcTemplate(MonitorServer.databaseSource);
		jt.update(sql, param);

	}

}
