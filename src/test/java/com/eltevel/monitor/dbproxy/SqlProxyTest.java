/*
 * Checks SqlProxy and JDBCProxy against a real c3p0 pool built from conf/jdbc.properties. SqlProxy
 * is given integer ids from two ConstantCreator registries, one of SQL strings and one of
 * JdbcTemplates, and records each call in a TimePeriodGroupStat keyed by SQL id. JDBCProxy is
 * wrapped around a raw pooled connection with java.lang.reflect.Proxy to show statements still run
 * through it and errors still reach the caller. The last test compares the pool's busy-connection
 * count before and after a failing call.
 */
package com.eltevel.monitor.dbproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.eltevel.monitor.StatValue;
import com.eltevel.monitor.TimePeriodGroupStat;
import com.eltevel.monitor.view.AppGlobalUtil;
import com.mchange.v2.c3p0.ComboPooledDataSource;

public class SqlProxyTest {
	static ComboPooledDataSource ds;

	@BeforeClass
	public static void initDataSource() throws Exception {
		ds = AppGlobalUtil.getDataSource("conf/jdbc.properties", "monitor");
		// 连接还回池里后马上能数出来
		ds.setForceSynchronousCheckins(true);
	}

	@Test
	public void sqlRunByIdAndTimed() throws Exception {
		ConstantCreator<String> sqlCons = new ConstantCreator<String>(10);
		ConstantCreator<JdbcTemplate> tplCons = new ConstantCreator<JdbcTemplate>(2);
		// Two statements are registered under names so getIdByName can find them; the other two
		// only get ids.
		int insert = sqlCons.addConstant("insert", "insert into TBL_MONITOR_SERVER(Name,Description) values(?,?)");
		int select = sqlCons.addConstant("select", "select Name,Description from TBL_MONITOR_SERVER where Id=?");
		int count = sqlCons.addConstant("select count(*) from TBL_MONITOR_SERVER where Name=?");
		int delete = sqlCons.addConstant("delete from TBL_MONITOR_SERVER where Id=?");
		int tpl = tplCons.addConstant(new JdbcTemplate(ds));
		// A 60-unit period that keeps 3, so every call below lands in one period read back through
		// lastEntry.
		TimePeriodGroupStat sqlStat = new TimePeriodGroupStat("sql", 60, 3);
		SqlProxy proxy = new SqlProxy(sqlCons, tplCons, sqlStat);

		String name = "sqlproxy-" + System.nanoTime();
		// The id looked up by name equals insert, so both inserts count under the same SQL id.
		int id = proxy.insertAndGetId(sqlCons.getIdByName("insert"), tpl, new Object[] { name, "描述" });
		int id2 = proxy.insertAndGetId(insert, tpl, new Object[] { name, "second" });
		// The two inserts are expected to get consecutive auto-increment ids.
		assertEquals(id + 1, id2);
		List<?> rows = proxy.queryForList(select, tpl, id);
		assertEquals("描述", ((Map<?, ?>) rows.get(0)).get("Description"));
		// Both rows share the name, so the count is 2.
		assertEquals(2, proxy.queryForInt(count, tpl, new Object[] { name }));
		assertEquals(1, proxy.update(delete, tpl, new Object[] { id }));
		assertEquals(1, proxy.update(delete, tpl, new Object[] { id2 }));

		// Stats are keyed by the SQL id as a string: insert ran 2 times, select once, delete 2
		// times.
		HashMap<String, StatValue> stats = sqlStat.getRecentCounterDatas().lastEntry().getValue();
		assertEquals(2, stats.get("" + insert).getCount());
		assertEquals(1, stats.get("" + select).getCount());
		assertEquals(2, stats.get("" + delete).getCount());
	}

	@Test
	public void jdbcProxyStillRunsStatements() throws Exception {
		Connection raw = ds.getConnection();
		// Only the Connection interface is proxied, with JDBCProxy as the handler for every call.
		Connection con = (Connection) Proxy.newProxyInstance(raw.getClass().getClassLoader(),
				new Class[] { Connection.class }, new JDBCProxy(raw));
		// With 41 bound, the query returns 41 + 1 = 42.
		PreparedStatement pstmt = con.prepareStatement("select ? + 1");
		pstmt.setInt(1, 41);
		ResultSet rs = pstmt.executeQuery();
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		pstmt.close();
		Statement stmt = con.createStatement();
		assertTrue(stmt.execute("select 'proxied'"));
		rs = stmt.getResultSet();
		rs.next();
		assertEquals("proxied", rs.getString(1));
		stmt.close();
		con.close();
	}

	@Test
	public void errorsReachCallerAndConnectionGoesBack() throws Exception {
		Connection raw = ds.getConnection();
		Connection con = (Connection) Proxy.newProxyInstance(raw.getClass().getClassLoader(),
				new Class[] { Connection.class }, new JDBCProxy(raw));
		try {
			con.createStatement().executeQuery("select * from NO_SUCH_TABLE");
			fail();
		} catch (SQLException e) {
		}
		// Preparing a call to a missing procedure is expected not to throw; only running it would.
		CallableStatement call = con.prepareCall("{call NO_SUCH_PROC()}");
		call.close();
		con.close();

		ConstantCreator<String> sqlCons = new ConstantCreator<String>(1);
		ConstantCreator<JdbcTemplate> tplCons = new ConstantCreator<JdbcTemplate>(1);
		// Registers a null SQL so the call below fails inside SqlProxy.
		int bad = sqlCons.addConstant(null);
		int tpl = tplCons.addConstant(new JdbcTemplate(ds));
		int busy = ds.getNumBusyConnectionsDefaultUser();
		try {
			// A null stat is passed; the failure is expected before any stat is needed.
			new SqlProxy(sqlCons, tplCons, null).insertAndGetId(bad, tpl, new Object[0]);
			fail();
		} catch (Exception e) {
			// 驱动在 prepareStatement 时就拒绝了
		}
		// An equal busy count shows the connection went back to the pool despite the failure.
		assertEquals(busy, ds.getNumBusyConnectionsDefaultUser());
	}
}
