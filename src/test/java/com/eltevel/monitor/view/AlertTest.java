/*
 * Exercises the alert admin actions and the alert monitor against the test database, each test
 * working on its own newly registered server. Alerts are created either through AdminServerAction
 * or directly through AlertMointorDAO, and AdminServerAction.updateAlertInfo or
 * AppGlobal.alertMonitor.refresh must run before checkAlert sees a change. checkAlert takes rows
 * newest first, so the helpers rows and marks reverse the order in both directions. That lets each
 * expectation be written in time order, one character per row.
 */
package com.eltevel.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.eltevel.monitor.view.model.Alert;
import com.eltevel.monitor.view.model.AlertData;
import com.eltevel.monitor.view.model.RunData;

public class AlertTest extends ViewTestBase {
	/**
	 * The nanoTime suffix keeps the server name unique, so rows left by an earlier run or another
	 * test never match this test's server.
	 */
	String server = "alert-" + System.nanoTime();
	String serverId;

	@Before
	public void addServer() throws Exception {
		AdminServerAction.addServer(server, "");
		// Action methods take ids as strings, so the numeric id is kept as text.
		serverId = "" + ServerInfoDAO.getServerIdByName(server);
	}

	@After
	public void cleanServer() {
		clean(server);
	}

	HashMap<Object, Object> findAlert(String dataName) {
		// Scans every alert on the page, not only this server's, and returns the first row whose
		// data name matches, or null when none does.
		for (HashMap<Object, Object> a : (ArrayList<HashMap<Object, Object>>) AdminServerAction.getAllAlertPageData().get("alerts")) {
			if (dataName.equals(((Alert) a.get("alert")).getDataName())) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void alertAddModifyDeleteReload() throws Exception {
		// An unknown server name yields the error message instead of a server id.
		assertEquals("服务器没有定义", AdminServerAction.getAddAlertPageData(server + "-none", "pro.a").get("errorMessage"));
		assertEquals(Integer.valueOf(serverId), AdminServerAction.getAddAlertPageData(server, "pro.a").get("serverId"));
		// The later checks show the argument order: type 3, server id, period 2, value 10, colour,
		// then data name and alert name, both passed through param as a container would decode
		// them.
		AdminServerAction.getDoAddAlertPageData("3", serverId, "2", "10", "red", param("pro.中"), param("累计告警"));
		AdminServerAction.updateAlertInfo();
		HashMap<Object, Object> row = findAlert("pro.中");
		assertEquals(server, row.get("serverName"));
		assertEquals("累计大于", row.get("alertString"));
		Alert alert = (Alert) row.get("alert");
		assertEquals("累计告警", alert.getAlertName());
		String id = "" + alert.getId();

		assertEquals(10, ((Alert) AdminServerAction.getModifyAlertPageData(id).get("alert")).getValue());
		AdminServerAction.getDoModifyAlertPageData(id, "0", "0", "7", "blue", param("改"));
		// Re-reads the alert from the DAO to prove the modification was stored, not just returned
		// by the page.
		alert = AlertMointorDAO.getAlert(alert.getId());
		assertEquals(0, alert.getMonitorType());
		assertEquals(7, alert.getValue());
		assertEquals("改", alert.getAlertName());

		AdminServerAction.updateAlertInfo();
		// The modified alert is type 0, period 0, value 7: the row with 8 is not below 7, but the
		// row with 1 is, giving "-A".
		assertEquals("-A", marks(runData("pro.中", "10:00:00", 8), runData("pro.中", "10:00:00", 1)));
		assertEquals("0分钟 平均小于7", AppGlobal.alertMonitor.checkAlert(rows(runData("pro.中", "10:00:00", 1))).get(0).get("alertString"));

		AdminServerAction.getDelAlertPageData(id);
		assertNull(findAlert("pro.中"));
		AdminServerAction.updateAlertInfo();
		// Once the alert is deleted and reloaded, the same data name has no alert and is marked
		// noMonitor.
		assertEquals("yes", AppGlobal.alertMonitor.checkAlert(rows(runData("pro.中", "10:00:00", 1))).get(0).get("noMonitor"));
	}

	RunData runData(String name, String time, int data1) {
		RunData rd = new RunData();
		rd.setServer(server);
		rd.setName(name);
		rd.setDay(TODAY);
		rd.setTime(Time.valueOf(time));
		rd.setData1(data1);
		return rd;
	}

	/** 和 DAO 一样新的在前 */
	static ArrayList<RunData> rows(RunData... datas) {
		ArrayList<RunData> list = new ArrayList<RunData>();
		// Walks the arguments from last to first, so rows(a, b, c) gives [c, b, a].
		for (int i = datas.length - 1; i >= 0; i--) {
			list.add(datas[i]);
		}
		return list;
	}

	void addAlert(int type, int period, int value, String dataName) {
		// Inserts straight through the DAO with a fixed colour and name, so the monitor must be
		// refreshed before these alerts are checked.
		AlertMointorDAO.addAlert(type, Integer.parseInt(serverId), period, value, "red", "t", dataName);
	}

	/** 按时间先后给出数据, 返回每条是否告警 */
	String marks(RunData... datas) {
		StringBuilder buf = new StringBuilder();
		List<HashMap<String, Object>> marks = AppGlobal.alertMonitor.checkAlert(rows(datas));
		// Reads the marks back to front, so character i belongs to the i-th argument in time
		// order.
		for (int i = marks.size() - 1; i >= 0; i--) {
			buf.append(marks.get(i).containsKey("alertString") ? "A" : "-");
		}
		return buf.toString();
	}

	@Test
	public void checkAlertForEachMonitorType() {
		addAlert(AppConstant.ALERT_MONITOR_TYPE_AVG_LESS, 0, 5, "d0");
		addAlert(AppConstant.ALERT_MONITOR_TYPE_AVG_MORE, 2, 5, "d1");
		addAlert(AppConstant.ALERT_MONITOR_TYPE_SUM_LESS, 0, 5, "d2");
		addAlert(AppConstant.ALERT_MONITOR_TYPE_SUM_MORE, 5, 10, "d3");
		// Loads the four alerts just inserted; without this refresh checkAlert would not know d0
		// to d3.
		AppGlobal.alertMonitor.refresh();

		// d0 alerts when the average is below 5: 3 alerts, 7 does not.
		assertEquals("A-", marks(runData("d0", "10:00:00", 3), runData("d0", "10:01:00", 7)));
		// 平均值在 TimePeriod+1 分钟之内计算
		assertEquals("A-A", marks(runData("d1", "10:00:00", 8), runData("d1", "10:01:00", 0), runData("d1", "10:06:00", 9)));
		// d2 alerts when the sum is below 5: 3 alone alerts, but at 10:00:30 the earlier 3 still
		// counts, and 3 + 4 = 7 is not below 5.
		assertEquals("A-", marks(runData("d2", "10:00:00", 3), runData("d2", "10:00:30", 4)));
		// d3 alerts when the sum over 5 minutes exceeds 10: 6 does not, 6 + 6 = 12 four minutes
		// later does, and at 10:20 only that row's 6 remains.
		assertEquals("-A-", marks(runData("d3", "10:00:00", 6), runData("d3", "10:04:00", 6), runData("d3", "10:20:00", 6)));

		List<HashMap<String, Object>> marks = AppGlobal.alertMonitor.checkAlert(rows(runData("other", "10:00:00", 1)));
		assertEquals("yes", marks.get(0).get("noMonitor"));
		// Same data name, but on a server that was never registered, which is reported as
		// serverNotReg instead of being checked.
		RunData unknown = runData("d0", "10:00:00", 1);
		unknown.setServer(server + "-none");
		marks = AppGlobal.alertMonitor.checkAlert(rows(unknown));
		assertEquals("yes", marks.get(0).get("serverNotReg"));
	}

	@Test
	public void alertThreadRecordsNewCrossingData() throws Exception {
		addAlert(AppConstant.ALERT_MONITOR_TYPE_AVG_LESS, 0, 5, "t0");
		// This row with 1 is written before the monitor starts, and the expected [3] shows it is
		// never recorded.
		addRunData(server, TODAY, "t0", 2, 1);
		AlertMonitor monitor = new AlertMonitor();
		monitor.startUp();
		try {
			Thread.sleep(500);
			addRunData(server, TODAY, "t0", 2, 3);
			addRunData(server, TODAY, "t0", 2, 8);
			// Gives the background thread time to pick up the new rows: 3 is below 5 and is
			// recorded, while 8 is not.
			Thread.sleep(3500);
		} finally {
			monitor.shutdown();
		}
		List<Integer> alerted = jt.queryForList("select r.Data1 from TBL_ALERT_DATA a join TBL_RUN_DATA r on r.Id=a.Data_Id "
				+ "where r.Server=? order by r.Id", Integer.class, server);
		// Deletes the recorded alerts before asserting, so a failed assertion leaves no rows
		// behind.
		jt.update("delete from TBL_ALERT_DATA where Data_Id in (select Id from TBL_RUN_DATA where Server=?)", server);
		assertEquals("[3]", alerted.toString());
		assertTrue(AdminServerAction.getAlertDataListPageData().get("datas") instanceof ArrayList);
	}

	@Test
	public void alertThreadWaitsAfterError() throws Exception {
		final int[] works = { 0 };
		// The subclass replaces work with a counter that always throws, standing in for a database
		// failure.
		AlertMonitor.AlertThread thread = new AlertMonitor().new AlertThread() {
			void work(int count) {
				works[0]++;
				throw new RuntimeException("db down");
			}
		};
		thread.start();
		Thread.sleep(500);
		thread.isRun = false;
		thread.interrupt();
		// Exactly one call within 500 ms means the thread pauses after the exception instead of
		// retrying at once.
		assertEquals(1, works[0]);
	}

	@Test
	public void alertDataListTimesUnderConcurrentUse() throws Exception {
		for (int i = 0; i < 100; i++) {
			// The offsets run from 7 to 9610 minutes back in steps of 97, so times differ in
			// minute, hour and day; Memo holds the server name so the finally block can find these
			// rows.
			jt.update("insert into TBL_ALERT_DATA(Data_Id,AlertTime,Memo) values(0,now() - interval ? minute,?)", i * 97 + 7, server);
		}
		try {
			final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
			Thread[] threads = new Thread[4];
			for (int t = 0; t < threads.length; t++) {
				threads[t] = new Thread() {
					public void run() {
						// Each thread builds its own SimpleDateFormat, because that class is not
						// safe to share between threads.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						for (int n = 0; n < 30; n++) {
							for (HashMap<Object, Object> row : (ArrayList<HashMap<Object, Object>>) AdminServerAction.getAlertDataListPageData().get("datas")) {
								String time = format.format(((AlertData) row.get("alertData")).getAlertTime());
								// Any row whose preformatted alertTime differs from its own Date
								// is collected, so errors that appear only under concurrent use
								// become visible.
								if (!time.equals(row.get("alertTime"))) {
									wrong.add(time + " " + row.get("alertTime"));
								}
							}
						}
					}
				};
				threads[t].start();
			}
			for (Thread t : threads) {
				t.join();
			}
			// The first mismatch becomes the failure message.
			assertTrue(wrong.isEmpty() ? "" : wrong.get(0), wrong.isEmpty());
		} finally {
			jt.update("delete from TBL_ALERT_DATA where Memo=?", server);
		}
	}
}
