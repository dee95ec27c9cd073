/*
 * Shared base for the admin page tests: it connects once to the database named in
 * conf/jdbc.properties and sets the global data source and alert monitor. The static JdbcTemplate
 * serves both as the helpers' connection and as the marker that setup is done, so later test
 * classes reuse the same source and monitor. The helpers insert run data for a server and remove
 * every row that belongs to a server name.
 */
package com.eltevel.monitor.view;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.springframework.jdbc.core.JdbcTemplate;

import com.eltevel.monitor.MonitorServer;

/**
 * 管理页面测试: 连接 conf/jdbc.properties 的数据库, 和 AppGlobal.init 一样设置数据源和告警检查器
 */
public class ViewTestBase {
	static JdbcTemplate jt;
	/** 和 DAO 一样按 yyyyMMdd 算的今天, 当前数据的 Day */
	static final int TODAY = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));

	@BeforeClass
	public static void initApp() throws Exception {
		// Only the first test class in the JVM sets things up; later classes keep the same data
		// source and monitor.
		if (jt == null) {
			AppGlobal.MonitorDBSource = AppGlobalUtil.getDataSource("conf/jdbc.properties", "monitor");
			MonitorServer.init(AppGlobal.MonitorDBSource);
			AppGlobal.alertMonitor = new AlertMonitor();
			jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
		}
		// Runs for every class, so alerts stored by an earlier class are loaded again.
		AppGlobal.alertMonitor.refresh();
	}

	/** 容器按 ISO-8859-1 解码的参数 */
	static String param(String s) throws UnsupportedEncodingException {
		// For example "中" is three UTF-8 bytes and becomes three ISO-8859-1 characters.
		return new String(s.getBytes("UTF-8"), "ISO-8859-1");
	}

	static void addRunData(String server, int day, String name, int type, int data1) {
		// CURRENT_TIME stamps each row with the current time of day; Data2 to Data4 are always 0.
		jt.update("insert into TBL_RUN_DATA(Server,ClientIp,Day,Time,Type,Name,Data1,Data2,Data3,Data4) "
				+ "values(?,'test',?,CURRENT_TIME(),?,?,?,0,0,0)", server, day, type, name, data1);
	}

	static void clean(String server) {
		jt.update("delete from TBL_RUN_DATA where Server=?", server);
		jt.update("delete from TBL_MONITOR_EXCEPTION where Server=?", server);
		// Alerts are removed before their server, because the subquery finds them through the
		// server's row.
		jt.update("delete from TBL_ALERT_MONITER where ServerId in (select Id from TBL_MONITOR_SERVER where Name=?)", server);
		jt.update("delete from TBL_MONITOR_SERVER where Name=?", server);
	}
}
