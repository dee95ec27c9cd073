/*
 * Checks the page-data methods of AdminServerAction against the database with helpers inherited
 * from ViewTestBase (param, clean, addRunData, jt, TODAY). Each instance uses a server name made
 * unique with System.nanoTime, and cleanServer clears it and its "-new" form after every test. The
 * tests cover adding, changing and deleting a server, paged current run data with alert and
 * registration marks, deleting one day's data, paged exception lists and the per-type deletes of
 * the data-management page.
 */
package com.eltevel.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.eltevel.monitor.ExceptionContentData;
import com.eltevel.monitor.ExceptionDataDAO;
import com.eltevel.monitor.view.model.ExceptionData;
import com.eltevel.monitor.view.model.RunData;
import com.eltevel.monitor.view.model.ServerInfo;
import com.eltevel.monitor.view.model.ServerRunDataCount;

public class AdminServerActionTest extends ViewTestBase {
	String server = "admin-" + System.nanoTime();

	@After
	public void cleanServer() {
		clean(server);
		// The "-new" name is used both by the rename test and as a server that is never
		// registered.
		clean(server + "-new");
	}

	/**
	 * Scans the server list by name and returns null when none matches, which the tests use to
	 * check renames and deletes.
	 */
	ServerInfo findServer(String name) {
		for (ServerInfo info : (ArrayList<ServerInfo>) AdminServerAction.getListServsersPageData().get("serverInfos")) {
			if (info.getName().equals(name)) {
				return info;
			}
		}
		return null;
	}

	@Test
	public void serverAddModifyDelete() throws Exception {
		AdminServerAction.addServer(param(server), param("中文描述"));
		ServerInfo info = findServer(server);
		assertEquals("中文描述", info.getDescription());
		String id = "" + info.getId();
		assertEquals(server, ((ServerInfo) AdminServerAction.modifyServer(id).get("serverInfo")).getName());
		// After the rename the old name is gone and the new one carries the new description.
		AdminServerAction.doModifyServer(id, param(server + "-new"), param("改过"));
		assertNull(findServer(server));
		assertEquals("改过", findServer(server + "-new").getDescription());
		// Deleting by the same id removes the renamed server.
		AdminServerAction.delServer(id);
		assertNull(findServer(server + "-new"));
	}

	@Test
	public void currentDataPagedWithAlertMarks() throws Exception {
		AdminServerAction.addServer(server, "");
		int serverId = ServerInfoDAO.getServerIdByName(server);
		AlertMointorDAO.addAlert(AppConstant.ALERT_MONITOR_TYPE_AVG_MORE, serverId, 0, 5, "red", "a", "pro.a");
		// Refreshed so the alert added just above applies to the pages read below.
		AppGlobal.alertMonitor.refresh();
		// 201 rows with Data1 = i % 10, so values 0 to 9.
		for (int i = 0; i < 201; i++) {
			addRunData(server, TODAY, "pro.a", 1, i % 10);
		}
		// pro.b is added last, so it is the newest row.
		AdminServerAction.getAddTestRunDataPageData(server, "pro.b", "2", "1", "0", "0", "0");

		HashMap<Object, Object> page1 = AdminServerAction.getMonitorCurrentPageData(server, "pro.a", null);
		// 200 rows fit on page 1, so 201 rows make 2 pages and page 2 holds 1 row.
		assertEquals(2, page1.get("totalPage"));
		assertTrue(((String) page1.get("pagebarHtml")).contains("&name=pro.a&page=2"));
		List<HashMap<String, Object>> rows = (List<HashMap<String, Object>>) page1.get("runDatas");
		assertEquals(200, rows.size());
		for (HashMap<String, Object> row : rows) {
			RunData rd = (RunData) row.get("runData");
			// Only rows with Data1 of 6 to 9, above 5, carry alertString.
			assertEquals(rd.getData1() > 5, row.containsKey("alertString"));
		}
		HashMap<Object, Object> page2 = AdminServerAction.getMonitorCurrentPageData(server, "pro.a", "2");
		assertEquals(1, ((List<?>) page2.get("runDatas")).size());

		// Without a name filter the newest row, pro.b, comes first.
		rows = (List<HashMap<String, Object>>) AdminServerAction.getMonitorCurrentPageData(server, null, null).get("runDatas");
		assertEquals(200, rows.size());
		HashMap<String, Object> newest = rows.get(0);
		assertEquals("pro.b", ((RunData) newest.get("runData")).getName());
		// pro.b has no alert rule and is marked noMonitor; the registered server gets no
		// serverNotReg mark.
		assertEquals("yes", newest.get("noMonitor"));
		assertFalse(newest.containsKey("serverNotReg"));

		// The "-new" server was never added, so its row is marked serverNotReg.
		addRunData(server + "-new", TODAY, "pro.a", 1, 1);
		rows = (List<HashMap<String, Object>>) AdminServerAction.getMonitorCurrentPageData(server + "-new", null, null).get("runDatas");
		assertEquals("yes", rows.get(0).get("serverNotReg"));
		int id = ((RunData) rows.get(0).get("runData")).getId();
		// Related data for that row is expected to come back as 100 rows.
		assertEquals(100, ((List<?>) AdminServerAction.getMonitorRelatedPageData("" + id).get("runDatas")).size());
	}

	@Test
	public void deleteOneDay() {
		addRunData(server, 19990101, "pro.a", 1, 1);
		addRunData(server, 19990101, "pro.a", 1, 2);
		addRunData(server, TODAY, "pro.a", 1, 3);
		// This server is expected last in the 19990101 list, with its 2 rows.
		ArrayList<ServerRunDataCount> srvs = (ArrayList<ServerRunDataCount>) AdminServerAction.getMonitorAllServer("19990101").get("srvs");
		assertEquals(server, srvs.get(srvs.size() - 1).getServer());
		assertEquals(2, srvs.get(srvs.size() - 1).getDataCount());
		HashMap<Object, Object> data = AdminServerAction.getDelMonitorDataByDayPageData("19990101");
		assertEquals("admin_mintor_data.jsp?act=dataCount", data.get("backurl"));
		// Deleting 19990101 leaves only today's row.
		assertEquals(1, jt.queryForInt("select count(*) from TBL_RUN_DATA where Server=?", server));
	}

	@Test
	public void exceptionsPagedPerServer() throws Exception {
		ArrayList<ExceptionContentData> datas = new ArrayList<ExceptionContentData>();
		for (int i = 0; i < 101; i++) {
			ExceptionContentData ex = new ExceptionContentData();
			ex.setName("ex" + i);
			ex.setExceptionLog("log" + i);
			datas.add(ex);
		}
		ExceptionDataDAO.addExceptionData(datas, server, "10.0.0.1");
		HashMap<Object, Object> data = AdminServerAction.getListExceptionDataPageData(server, null);
		assertEquals(101, data.get("totalCount"));
		// Newest first: ex100 heads page 1, which holds 100 rows.
		assertEquals("ex100", ((ArrayList<ExceptionData>) data.get("exceptions")).get(0).getName());
		// Page 2 holds the single oldest exception, log0.
		data = AdminServerAction.getListExceptionDataPageData(server, "2");
		ArrayList<ExceptionData> page2 = (ArrayList<ExceptionData>) data.get("exceptions");
		assertEquals(1, page2.size());
		assertEquals("log0", page2.get(0).getExceptionLog());
		assertTrue(((String) data.get("pagebarHtml")).contains("server=" + server + "&page=1"));
		// A null server lists exceptions of all servers.
		assertTrue((Integer) AdminServerAction.getListExceptionDataPageData(null, null).get("totalCount") >= 101);
	}

	/**
	 * Returns the count shown for that day, or 0 when the day is not listed, as happens once its
	 * data is gone.
	 */
	int dayCount(String key, String day) {
		for (HashMap<String, String> d : (ArrayList<HashMap<String, String>>) AdminServerAction.getDataManStatPageData().get(key)) {
			if (d.get("day").equals(day)) {
				return Integer.parseInt(d.get("count"));
			}
		}
		return 0;
	}

	@Test
	public void dataManagementDeletesByType() throws Exception {
		addRunData(server, 19990102, "pro.a", 1, 1);
		addRunData(server, 19990103, "pro.a", 1, 1);
		for (String day : new String[] { "19990102", "19990103", "19990104" }) {
			// Exceptions go in directly, one for each of the three days.
			jt.update("insert into TBL_MONITOR_EXCEPTION(Server,Day,Time,Name) values(?,?,CURRENT_TIME(),'e')", server, day);
		}
		assertEquals(1, dayCount("runDatas", "19990102"));
		assertEquals(1, dayCount("exceptionDatas", "19990104"));

		// A rundata delete for one day leaves other days' run data and that day's exceptions
		// untouched.
		AdminServerAction.getDataManDelPageData("rundata", "19990102", null);
		assertEquals(0, dayCount("runDatas", "19990102"));
		assertEquals(1, dayCount("runDatas", "19990103"));
		assertEquals(1, dayCount("exceptionDatas", "19990102"));
		// An exception delete takes an array of days and leaves 19990103 alone.
		AdminServerAction.getDataManDelPageData("exception", null, new String[] { "19990102", "19990104" });
		assertEquals(0, dayCount("exceptionDatas", "19990102"));
		assertEquals(1, dayCount("exceptionDatas", "19990103"));
		assertEquals(0, dayCount("exceptionDatas", "19990104"));

		// An alert row dated three days back.
		jt.update("insert into TBL_ALERT_DATA(Data_Id,AlertTime,Memo) values(0,now() - interval 3 day,?)", server);
		// Arguments "0" and "5" leave the three-day-old row; "2" removes it.
		AdminServerAction.getDataManDelPageData("alertdata", "0", null);
		AdminServerAction.getDataManDelPageData("alertdata", "5", null);
		assertEquals(1, jt.queryForInt("select count(*) from TBL_ALERT_DATA where Memo=?", server));
		AdminServerAction.getDataManDelPageData("alertdata", "2", null);
		assertEquals(0, jt.queryForInt("select count(*) from TBL_ALERT_DATA where Memo=?", server));
	}
}
