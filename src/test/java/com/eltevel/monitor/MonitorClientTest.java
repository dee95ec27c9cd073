/*
 * Runs the monitoring client in test mode against a real database and checks what ends up in
 * TBL_RUN_DATA and TBL_MONITOR_EXCEPTION. Class setup initialises MonitorServer from
 * conf/jdbc.properties, switches the client to test mode and builds one JdbcTemplate that all
 * tests share. Every row is tagged with a per-instance server name, so the lookups in row and the
 * deletes in clean only touch that test's data.
 */
package com.eltevel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.eltevel.monitor.view.AppGlobalUtil;

/**
 * MonitorClient 以测试模式直接交给 MonitorServer, 数据存进数据库
 */
public class MonitorClientTest {
	static JdbcTemplate jt;
	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own name and
	 * cannot see rows left by another.
	 */
	String server = "test-client-" + System.nanoTime();

	@BeforeClass
	public static void initServer() throws Exception {
		MonitorServer.init(AppGlobalUtil.getDataSource("conf/jdbc.properties", "monitor"));
		MonitorClient.isTestMode = true;
		// Built after init so that it reads MonitorServer.databaseSource once init has run.
		jt = new JdbcTemplate(MonitorServer.databaseSource);
	}

	@After
	public void clean() {
		// Runs after every test, including failed ones, so reruns start with no rows for this
		// name.
		jt.update("delete from TBL_RUN_DATA where Server=?", server);
		jt.update("delete from TBL_MONITOR_EXCEPTION where Server=?", server);
	}

	/**
	 * queryForMap throws unless exactly one row matches, so each call also checks that the metric
	 * was stored once.
	 */
	Map<String, Object> row(String name) {
		return jt.queryForMap("select * from TBL_RUN_DATA where Server=? and Name=?", server, name);
	}

	@Test
	public void periodDataIsStored() throws Exception {
		MonitorClientConfig config = new MonitorClientConfig();
		config.setClientSrvName(server);
		config.setMonitorPeriod(1);
		// Allows two exceptions, so of the three addExceptionData calls below the test expects
		// only the first two to be stored.
		config.setMaxPeriodExceptionCount(2);
		MonitorClient client = new MonitorClient();
		client.init(config);
		TimePeriodStat stat = new TimePeriodStat("stat.time", 1, 3);
		ArrayList<TimePeriodStat> stats = new ArrayList<TimePeriodStat>();
		stats.add(stat);
		client.setTimePeriodStats(stats);
		Thread.sleep(100);

		client.countProcessCount("req");
		client.countProcessCount("req");
		client.countCacheCount("user", true);
		client.countCacheCount("user", false);
		client.recordStatusData("queue", 7);
		stat.addStatValue(5);
		stat.addStatValue(9);
		// The name is 62 characters ("异常" plus 60) and the log is 1200; the assertions expect both
		// to be cut to MAX_EXCEPTION_NAME_SIZE and MAX_EXCEPTION_LOG_SIZE.
		client.addExceptionData("异常" + "n".repeat(60), "l".repeat(1200));
		// A null name and log are expected to be stored, with Name read back as an empty string.
		client.addExceptionData(null, null);
		client.addExceptionData("over the limit", "dropped");
		// Waits past the period, flushes, then waits again before the tables are read.
		Thread.sleep(1200);
		client.flush();
		Thread.sleep(800);

		Map<String, Object> req = row("pro.req");
		assertEquals(1, req.get("Type"));
		// Two countProcessCount("req") calls give one type 1 row named pro.req with Data1 = 2.
		assertEquals(2, req.get("Data1"));
		Map<String, Object> cache = row("cache.user");
		assertEquals(3, cache.get("Type"));
		assertEquals(1, cache.get("Data1"));
		// One true and one false countCacheCount call are expected to give Data1 = 1 and Data2 =
		// 2.
		assertEquals(2, cache.get("Data2"));
		assertEquals(7, row("queue").get("Data1"));
		Map<String, Object> st = row("stat.time");
		assertEquals(4, st.get("Type"));
		// From the values 5 and 9: Data1 = 5 + 9 = 14, Data2 = 2 values, Data3 = 9 (largest),
		// Data4 = 5 (smallest).
		assertEquals(14, st.get("Data1"));
		assertEquals(2, st.get("Data2"));
		assertEquals(9, st.get("Data3"));
		assertEquals(5, st.get("Data4"));
		// No JVM call is made here; the test expects the client to add a jvm.usedMem row on its
		// own.
		assertTrue((Integer) row("jvm.usedMem").get("Data1") > 0);

		List<Map<String, Object>> exs = jt.queryForList(
				"select Name,ExceptionLog,Server_Ip from TBL_MONITOR_EXCEPTION where Server=? order by ID", server);
		// Two rows, not three, because of the limit of 2 set above.
		assertEquals(2, exs.size());
		String name = (String) exs.get(0).get("Name");
		assertEquals(MonitorConstant.MAX_EXCEPTION_NAME_SIZE, name.length());
		assertTrue(name.startsWith("异常n"));
		assertEquals(MonitorConstant.MAX_EXCEPTION_LOG_SIZE, ((String) exs.get(0).get("ExceptionLog")).length());
		assertEquals("", exs.get(1).get("Name"));
		// In test mode the stored Server_Ip is expected to be innerTest.
		assertEquals("innerTest", exs.get(0).get("Server_Ip"));
	}

	@Test
	public void exceptionBatchIsAllOrNothing() {
		ArrayList<ExceptionContentData> datas = new ArrayList<ExceptionContentData>();
		for (String name : new String[] { "ok", "n".repeat(101) }) {
			ExceptionContentData ex = new ExceptionContentData();
			ex.setName(name);
			datas.add(ex);
		}
		try {
			ExceptionDataDAO.addExceptionData(datas, server, "127.0.0.1");
			fail();
		} catch (SQLException e) {
		}
		assertEquals(0, jt.queryForInt("select count(*) from TBL_MONITOR_EXCEPTION where Server=?", server));
	}

	@Test
	public void badEntryIsSkippedAndBadJsonAnswersError() {
		// Entry "a" has the non-numeric data1 "x1"; entry "b" is valid.
		String json = "{\"server\":\"" + server + "\",\"values\":{"
				+ "\"a\":{\"data1\":\"x1\",\"data2\":\"0\",\"type\":\"2\",\"name\":\"bad\",\"server\":\"" + server + "\"},"
				+ "\"b\":{\"data1\":\"3\",\"data2\":\"4\",\"type\":\"1\",\"name\":\"good\",\"server\":\"" + server + "\"}}}";
		String ret = MonitorServer.server.addRunData(json, "127.0.0.1");
		// The bad entry is skipped, the call still answers success, and only "good" is stored.
		assertTrue(ret, ret.contains("\"success\""));
		assertEquals(3, row("good").get("Data1"));
		assertEquals(0, jt.queryForInt("select count(*) from TBL_RUN_DATA where Server=? and Name='bad'", server));

		// Malformed JSON gives an error answer rather than an exception.
		ret = MonitorServer.server.addRunData("{values:", "127.0.0.1");
		assertTrue(ret, ret.contains("\"error\""));
	}
}
