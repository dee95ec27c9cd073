/*
 * Runs SQL statements stored in a string ConstantCreator against JdbcTemplates stored in another,
 * each picked by id, and times each call. Each method looks up the SQL by sqlId, may append caller
 * text or bind parameters, runs it on the template for tplId, and passes the elapsed milliseconds
 * to the shared TimePeriodGroupStat under the sqlId as a string key. When that stat is null no
 * timing is done. Most methods record time only on a normal return, so a call that throws adds no
 * sample.
 */
package com.eltevel.monitor.dbproxy;

import com.eltevel.monitor.TimePeriodGroupStat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * SQL代理类，用来操作调用有关SQL并调用统计库<br>
 * 
 */

public class SqlProxy {
	private static final Logger logger = Logger.getLogger(SqlProxy.class);
	
	private ConstantCreator<String> sqlCons;
	private ConstantCreator<JdbcTemplate> tplCons;
	private TimePeriodGroupStat sqlStat;
	/**
	 * When true, endTimer also logs each sample at info level, but only while sqlStat is set.
	 */
	private boolean isLogSpeed = false;
	public void setIsLogSpeed(boolean v){
		isLogSpeed = v;
	}
	
	public SqlProxy(ConstantCreator<String> sqlCons,
			ConstantCreator<JdbcTemplate> tplCons, TimePeriodGroupStat sqlStat) {		
		this.sqlCons = sqlCons;
		this.tplCons = tplCons;
		this.sqlStat = sqlStat;
	}

	/**
	 * Returns 0 without reading the clock when there is no stat to feed, since endTimer then
	 * ignores the value.
	 */
	private long startTimer(){
		long startTime = 0;
		if (sqlStat != null) {
			startTime = System.currentTimeMillis();
		}		
		
		return startTime;
	}
	
	private void endTimer(int sqlId, long startTime){
		if (sqlStat != null) {
			long t = System.currentTimeMillis() - startTime;
			if(isLogSpeed){
				logger.info("sql speed->" + sqlId + " " + t);
			}
			// Elapsed milliseconds are cast to int; for example, sqlId 7 taking 35 ms adds 35
			// under key "7".
			sqlStat.addStatValue("" + sqlId, (int) t);
		}
	}
	
	/**
	 * Works on a raw connection from the template's DataSource so that SELECT LAST_INSERT_ID()
	 * runs on the same connection as the insert, because that MySQL function reports the id
	 * generated on its own connection. params must be non-null and are bound 1-based in order.
	 */
	public int insertAndGetId(int sqlId, int tplId, Object[] params) throws SQLException{
		long startTime = startTimer();
		
		Connection con = tplCons.get(tplId).getDataSource().getConnection();
		PreparedStatement pstmt = null;
		
		try{
			pstmt = con.prepareStatement(sqlCons.get(sqlId));
			for(int i=1;i<=params.length;i++){
				pstmt.setObject(i, params[i-1]);
			}
			pstmt.executeUpdate();
			ResultSet rs = con.createStatement().executeQuery("SELECT LAST_INSERT_ID()");			
			// The query yields one row, with the generated id in column 1.
			rs.next();
			
			int newId = rs.getInt(1);
			rs.close();
			
			return newId;
		}finally{
			// Timing is recorded even on failure here, and the nested finally closes the
			// connection even if closing the statement throws.
			endTimer(sqlId, startTime);
			
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} finally {
				con.close();
			}
		}
	}

	public Object queryForObject(int sqlId, int tplId, Class returnClass, Object... args) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		Object obj = tplCons.get(tplId).queryForObject(sql, args, returnClass);
		
		endTimer(sqlId, startTime);
		
		return obj;
	}

	public List queryForList(int sqlId, int tplId, Object... args) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		List list = tplCons.get(tplId).queryForList(sql, args);
		
		endTimer(sqlId, startTime);
		
		return list;
	}
	/**
	 * Concatenates two stored fragments around caller text, e.g. stored "select * from t where " +
	 * "a=?" + " order by id"; this overload records no timing.
	 */
	public SqlRowSet queryForSqlRowSet(int sqlId1, String middleSql, int sqlId2, int tplId, Object... params){
		String sql = sqlCons.get(sqlId1) + middleSql + sqlCons.get(sqlId2);
		
		SqlRowSet srs = tplCons.get(tplId).queryForRowSet(sql, params);
		
		return srs;
	}
	public SqlRowSet queryForSqlRowSet(int sqlId, int tplId) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		SqlRowSet srs = tplCons.get(tplId).queryForRowSet(sql);
		
		endTimer(sqlId, startTime);
		
		return srs;
	}
	/**
	 * postFixSql is appended as raw text, not bound: stored "select * from t" plus " where a=1"
	 * runs "select * from t where a=1", timed under the stored id.
	 */
	public SqlRowSet queryForSqlRowSetByPreFixSql(int sqlId, int tplId, String postFixSql) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		sql += postFixSql;
		
		SqlRowSet srs = tplCons.get(tplId).queryForRowSet(sql);
		
		endTimer(sqlId, startTime);
		
		return srs;
	}
	public SqlRowSet queryForSqlRowSetByPreFixSql(int sqlId, int tplId, String postFixSql, Object... params) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		sql += postFixSql;
		
		
		SqlRowSet srs = tplCons.get(tplId).queryForRowSet(sql, params);
		
		endTimer(sqlId, startTime);
		
		return srs;
	}

	public SqlRowSet queryForSqlRowSet(int sqlId, int tplId, Object[] param) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		SqlRowSet srs = tplCons.get(tplId).queryForRowSet(sql, param);
		
		endTimer(sqlId, startTime);
		
		return srs;
	}

	public int queryForInt(int sqlId,int tplId) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		int val = tplCons.get(tplId).queryForInt(sql);
			
		endTimer(sqlId, startTime);
		
		return val;
	}
	public int queryForIntByPreFixSql(int sqlId,int tplId,String postFixSql) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		sql += postFixSql;
		
		int val = tplCons.get(tplId).queryForInt(sql);
			
		endTimer(sqlId, startTime);
		
		return val;
	}
	/**
	 * Here params bind the placeholders of the combined text, so the suffix may carry placeholders
	 * too.
	 */
	public int queryForIntByPreFixSql(int sqlId,int tplId,Object[] params,String postFixSql) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		sql += postFixSql;
		
		int val = tplCons.get(tplId).queryForInt(sql,params);
			
		endTimer(sqlId, startTime);
		
		return val;
	}
	public int queryForInt(int sqlId,int tplId, Object[] param){
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		int val = tplCons.get(tplId).queryForInt(sql, param);
			
		endTimer(sqlId, startTime);
		
		return val;
	}

	public int update(int sqlId,int tplId) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		int val = tplCons.get(tplId).update(sql);
			
		endTimer(sqlId, startTime);
		
		return val;
	}
	
	/**
	 * Replaces only the first '?' with replacement.toString(), e.g. "delete from t where id=?"
	 * with 5 runs "delete from t where id=5"; a null replacement leaves the placeholder and runs
	 * the statement without arguments.
	 */
	public int updateByReplaceParams(int sqlId,int tplId,Object replacement) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		logger.info("->raw sql:" + sql);
		
		if(replacement != null){
			// the replacement is inserted literally, '$' and '\' carry no regex meaning
			sql = sql.replaceFirst("\\?", Matcher.quoteReplacement(replacement.toString()));
		}
		logger.info("->replaced sql:" + sql);
		
		int count = tplCons.get(tplId).update(sql);
		endTimer(sqlId, startTime);
		
		return count;
	}
	
	public int updateByPreFixSql(int sqlId,int tplId,String postFixSql) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		sql += postFixSql;
			
		int count = tplCons.get(tplId).update(sql);
		
		endTimer(sqlId, startTime);
		
		return count;
	}

	
	public int update(int sqlId,int tplId, Object[] param){
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
			
		int count = tplCons.get(tplId).update(sql, param);
		
		endTimer(sqlId, startTime);
		
		return count;
	}
	
	public int updateByPreFixSql(int sqlId,int tplId,String postFixSql,Object ... args) {
		long startTime = startTimer();
		
		String sql = sqlCons.get(sqlId);
		
		sql += postFixSql;
		
		int count = tplCons.get(tplId).update(sql, args);
		
		endTimer(sqlId, startTime);
		
		return count;
	}
}
