/*
 * Writes exception records to the TBL_MONITOR_EXCEPTION table through MonitorServer's data source.
 * It writes either one row through JdbcTemplate or a whole list inside one transaction. The
 * database fills in the day and time columns itself.
 */
package com.eltevel.monitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 操作数据库
 * 
 */
public class ExceptionDataDAO {
	public static void addExceptionData(String server, String serverIp, String name, String exceptionLog) {

		String sql = "insert into TBL_MONITOR_EXCEPTION (Server,Server_Ip,Day,Time,Name,ExceptionLog) "
				+ " values(?,?,DATE_FORMAT(now(),'%Y%m%d'), CURRENT_TIME(),?,?)";
		JdbcTemplate jt = new JdbcTemplate(MonitorServer.databaseSource);
		jt.update(sql, new Object[] { server, serverIp, name, exceptionLog });

	}

	public static void addExceptionData(ArrayList<ExceptionContentData> datas, String server, String serverIp)
			throws SQLException {
		Connection con = MonitorServer.databaseSource.getConnection();
		// The original auto-commit setting is saved so the finally block can restore it before
		// closing the connection.
		boolean autoCommit = con.getAutoCommit();
		String sql = "insert into TBL_MONITOR_EXCEPTION (Server,Server_Ip,Day,Time,Name,ExceptionLog) "
				+ " values(?,?,DATE_FORMAT(now(),'%Y%m%d'), CURRENT_TIME(),?,?)";
		try {
			con.setAutoCommit(false);
			PreparedStatement pstmt = con.prepareStatement(sql);
			// One prepared statement is reused; each record executes separately and stays
			// uncommitted until the commit below.
			for (ExceptionContentData exData : datas) {
				pstmt.setObject(1, server);
				pstmt.setObject(2, serverIp);
				pstmt.setObject(3, exData.getName());
				pstmt.setObject(4, exData.getExceptionLog());
				pstmt.executeUpdate();
			}
			pstmt.close();
			con.commit();
		} catch (SQLException e) {
			// 一条失败时整批都不保存
			con.rollback();
			throw e;
		} finally {
			con.setAutoCommit(autoCommit);
			con.close();
		}
	}
}
