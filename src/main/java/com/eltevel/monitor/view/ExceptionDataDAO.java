/*
 * Reads, counts and deletes rows of TBL_MONITOR_EXCEPTION through a JdbcTemplate built on
 * AppGlobal.MonitorDBSource on each call. The count methods pair with the paged list overloads,
 * either over all rows or filtered by server. Paging uses "limit offset,count" and returns the
 * highest ids first, and rows are copied field by field into ExceptionData. getTableStat gives
 * per-day row counts, and delDataByDay removes one day's rows in batches.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.view.model.ExceptionData;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class ExceptionDataDAO {
	static Logger logger=Logger.getLogger(ExceptionDataDAO.class);
	
	
	/**
	 * Total number of rows, used to size the pages of getExceptionDatas(int,int).
	 */
	public static int getTotalCount(){
		String sql="SELECT count(*) FROM `TBL_MONITOR_EXCEPTION` ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		int cc=jt.queryForInt(sql);
		return cc;
	}
	
	public static int getTotalCount(String server){
		String sql="SELECT count(*) FROM `TBL_MONITOR_EXCEPTION` where server=? ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		int cc=jt.queryForInt(sql,new Object[]{server});
		return cc;
	}
	
	
	/**
	 * startPos is a zero-based row offset and size is the page length. For example, (20,10)
	 * returns the 21st to the 30th rows counted from the highest id downward.
	 */
	public static ArrayList<ExceptionData> getExceptionDatas(int startPos,int size){
		String sql="SELECT ID,Server,Server_Ip,Day,Time,Name,ExceptionLog  FROM `TBL_MONITOR_EXCEPTION` order by id desc limit ?,?";
		ArrayList<ExceptionData> datas=new ArrayList<ExceptionData>();
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{startPos,size});
		while(srs.next()){
			ExceptionData data=new ExceptionData();
			data.setId(srs.getInt("ID"));
			data.setServer(srs.getString("Server"));
			data.setServerIp(srs.getString("Server_Ip"));
			data.setDay(srs.getInt("Day"));
			data.setTime(srs.getTime("Time"));
			data.setName(srs.getString("Name"));
			data.setExceptionLog(srs.getString("ExceptionLog"));
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * Same paging, limited to one server, and getTotalCount(server) gives its total.
	 */
	public static ArrayList<ExceptionData> getExceptionDatas(String server,int startPos,int size){
		String sql="SELECT ID,Server,Server_Ip,Day,Time,Name,ExceptionLog  FROM `TBL_MONITOR_EXCEPTION` where server=? order by id desc limit ?,?";
		ArrayList<ExceptionData> datas=new ArrayList<ExceptionData>();
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{server,startPos,size});
		while(srs.next()){
			ExceptionData data=new ExceptionData();
			data.setId(srs.getInt("ID"));
			data.setServer(srs.getString("Server"));
			data.setServerIp(srs.getString("Server_Ip"));
			data.setDay(srs.getInt("Day"));
			data.setTime(srs.getTime("Time"));
			data.setName(srs.getString("Name"));
			data.setExceptionLog(srs.getString("ExceptionLog"));
			datas.add(data);
		}
		return datas;
	}

	/**
	 * Keys are the Day values as strings, so the TreeMap sorts them as text. That matches numeric
	 * order only while every day has the same number of digits.
	 */
	public static TreeMap<String,Integer> getTableStat(){
		String sql="select Day,count(*) `count` from TBL_MONITOR_EXCEPTION group by Day";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql);
		TreeMap<String,Integer> data=new TreeMap<String,Integer>();
		while(srs.next()){
			data.put(srs.getString("day"), srs.getInt("count"));
		}
		return data;
	}
	
	public static void delDataByDay(int day){
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		String sql="select id from TBL_MONITOR_EXCEPTION where day=? limit 1000";
		// delete in batches of up to 1000 rows until none are left for the day
		while(true){
			// Every pass runs the select again, because rows deleted in the previous pass no
			// longer match.
			SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{day});
			boolean isDel=false;
			while(srs.next()){
				String delSql="delete from TBL_MONITOR_EXCEPTION where id=?";
				// Each id is deleted with its own statement.
				jt.update(delSql, new Object[]{srs.getInt(1)});
				isDel=true;
			}
			// A pass that finds no rows means the day is empty, which ends the loop.
			if(isDel==false){
				break;
			}
		}
	}
    
}
