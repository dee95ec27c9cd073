/*
 * Queries and deletes rows of TBL_RUN_DATA, building a new JdbcTemplate on
 * AppGlobal.MonitorDBSource for each call. The row-returning methods select the same columns and
 * copy them field by field into RunData. Counts pair with the paged getLastRunData overloads at
 * three scopes: all rows, one server, and one server with one name. Other methods give per-day and
 * per-server counts, rows just below a given id, and rows newer than a cutoff that is worked out
 * from the current clock.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.view.model.DayRunDataCount;
import com.eltevel.monitor.view.model.RunData;
import com.eltevel.monitor.view.model.ServerRunDataCount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class MonitorRunDataDAO {
	private static Logger logger=Logger.getLogger(MonitorRunDataDAO.class);
	
	/**
	 * Every day group is fetched, newest first, and the limit is applied in Java while reading.
	 * The size check runs after each add, so a count of 0 or less still returns the first day if
	 * one exists.
	 */
	public static ArrayList<DayRunDataCount> getRecentDay(int count){
		ArrayList<DayRunDataCount> datas =new ArrayList<DayRunDataCount>();
		String sql="select Day,count(*) `dataCount` from TBL_RUN_DATA group by Day order by Day desc";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql);
		while(srs.next()){
			DayRunDataCount data=new DayRunDataCount();
			data.setDay(srs.getString("Day"));
			data.setDataCount(srs.getInt("dataCount"));
			datas.add(data);
			if(datas.size()>=count){
				break;
			}
		}
		return datas;
	}
	
	/**
	 * Row counts per server for a single day, sorted by server name.
	 */
	public static ArrayList<ServerRunDataCount> getAllServer(int day){
		String sql="select Server,count(*) `totalCount` from TBL_RUN_DATA where Day = ? group by Server order by Server";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{day});
		
		ArrayList<ServerRunDataCount> srvs=new ArrayList<ServerRunDataCount>();
		while(srs.next()){
			ServerRunDataCount data=new ServerRunDataCount();
			data.setServer(srs.getString("Server"));
			data.setDataCount(srs.getInt("totalCount"));
			srvs.add(data);
		}
		return srvs;
		
	}
	
	/**
	 * The total for one server and name, matching getLastRunData(server,name,...).
	 */
	public static int getRunDataCount(String server,String name){
		String sql="select count(*) from TBL_RUN_DATA where server=? and Name=? ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		int cc=jt.queryForInt(sql,new Object[]{server,name});
		return cc;
	}
	
	/**
	 * Returns up to 100 rows whose id is strictly below the given id, highest first, so the row
	 * with that id is left out. For example, 500 gives 499 downward.
	 */
	public static ArrayList<RunData> getRelatedRunData(int id){
		ArrayList<RunData> datas=new ArrayList<RunData>();
		// The outer query repeats the inner descending order, so the result keeps that order.
		String sql="select * from (select Id,Server,ClientIp,Day,Time,Type,Name,Data1,Data2,Data3,Data4 from TBL_RUN_DATA where id<? order by id desc limit 0,100) a order by id desc ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{id});
		while(srs.next()){
			RunData data=new RunData();
			data.setId(srs.getInt("Id"));
			data.setServer(srs.getString("Server"));
			data.setDay(srs.getInt("Day"));
			data.setTime(srs.getTime("Time"));
			data.setType(srs.getInt("Type"));
			data.setName(srs.getString("Name"));
			data.setData1(srs.getInt("Data1"));
			data.setData2(srs.getInt("Data2"));
			data.setData3(srs.getInt("Data3"));
			data.setData4(srs.getInt("Data4"));
			data.setClientIp(srs.getString("ClientIp"));
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * startPos is a zero-based offset and totalCount is the page length, not the overall total.
	 */
	public static ArrayList<RunData> getLastRunData(String server,String name,int startPos,int totalCount){
		ArrayList<RunData> datas=new ArrayList<RunData>();
		String sql="select * from (select Id,Server,ClientIp,Day,Time,Type,Name,Data1,Data2,Data3,Data4 from TBL_RUN_DATA where server=? and Name=? order by id desc limit ?,?) a order by id desc ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{server,name,startPos,totalCount});
		while(srs.next()){
			RunData data=new RunData();
			data.setId(srs.getInt("Id"));
			data.setServer(srs.getString("Server"));
			data.setDay(srs.getInt("Day"));
			data.setTime(srs.getTime("Time"));
			data.setType(srs.getInt("Type"));
			data.setName(srs.getString("Name"));
			data.setData1(srs.getInt("Data1"));
			data.setData2(srs.getInt("Data2"));
			data.setData3(srs.getInt("Data3"));
			data.setData4(srs.getInt("Data4"));
			data.setClientIp(srs.getString("ClientIp"));
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * The cutoff is now minus timeperiod minutes. At 00:10 with a timeperiod of 30, it falls on
	 * the previous day at 23:40, so rows from that day at 23:40 or later match, along with every
	 * row of a later day. At most maxCount rows are returned, highest id first.
	 */
	public static ArrayList<RunData> getServerRecentRunData(String server,String name,int timeperiod,int maxCount){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 0-timeperiod);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		// Day is formatted as a yyyyMMdd number, whose numeric order follows the calendar, and
		// this is what makes "day > ?" select later days.
		int day=Integer.parseInt(sdf.format(cal.getTime()));
		String time = sdf2.format(cal.getTime());
		logger.info("day:"+day);
		logger.info("time:"+time);
		ArrayList<RunData> datas=new ArrayList<RunData>();
		// Time is compared with the "HH:mm:ss" string only on the cutoff day itself.
		String sql="select Id,Server,ClientIp,Day,Time,Type,Name,Data1,Data2,Data3,Data4 from TBL_RUN_DATA where server=? and ((day >?) or (day =? and Time>=?)) and name=? order by id desc limit 0,? ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{server,day,day,time,name,maxCount});
		while(srs.next()){
			RunData data=new RunData();
			data.setId(srs.getInt("Id"));
			data.setServer(srs.getString("Server"));
			data.setDay(srs.getInt("Day"));
			data.setTime(srs.getTime("Time"));
			data.setType(srs.getInt("Type"));
			data.setName(srs.getString("Name"));
			data.setData1(srs.getInt("Data1"));
			data.setData2(srs.getInt("Data2"));
			data.setData3(srs.getInt("Data3"));
			data.setData4(srs.getInt("Data4"));
			data.setClientIp(srs.getString("ClientIp"));
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * Same cutoff rule as the overload above, without the name filter.
	 */
	public static ArrayList<RunData> getServerRecentRunData(String server,int timeperiod,int maxCount){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 0-timeperiod);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		int day=Integer.parseInt(sdf.format(cal.getTime()));
		String time = sdf2.format(cal.getTime());
		logger.info("day:"+day);
		logger.info("time:"+time);
		ArrayList<RunData> datas=new ArrayList<RunData>();
		String sql="select Id,Server,ClientIp,Day,Time,Type,Name,Data1,Data2,Data3,Data4 from TBL_RUN_DATA where server=? and ((day >?) or (day =? and Time>=?))  order by id desc limit 0,? ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{server,day,day,time,maxCount});
		while(srs.next()){
			RunData data=new RunData();
			data.setId(srs.getInt("Id"));
			data.setServer(srs.getString("Server"));
			data.setDay(srs.getInt("Day"));
			data.setTime(srs.getTime("Time"));
			data.setType(srs.getInt("Type"));
			data.setName(srs.getString("Name"));
			data.setData1(srs.getInt("Data1"));
			data.setData2(srs.getInt("Data2"));
			data.setData3(srs.getInt("Data3"));
			data.setData4(srs.getInt("Data4"));
			data.setClientIp(srs.getString("ClientIp"));
			datas.add(data);
		}
		return datas;
	}
	/**
	 * Total for one server, matching getLastRunData(server,startPos,totalCount).
	 */
	public static int getRunDataCount(String server){
		String sql="select count(*) from TBL_RUN_DATA where server=? ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		int cc=jt.queryForInt(sql,new Object[]{server});
		return cc;
	}
	public static ArrayList<RunData> getLastRunData(String server,int startPos,int totalCount){
		logger.info("getLastRunData:"+server+":"+startPos+":"+totalCount);
		ArrayList<RunData> datas=new ArrayList<RunData>();
		String sql="select * from (select Id,Server,ClientIp,Day,Time,Type,Name,Data1,Data2,Data3,Data4 from TBL_RUN_DATA where server=? order by id desc limit ?,?) a order by id desc ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{server,startPos,totalCount});
		while(srs.next()){
			RunData data=new RunData();
			data.setId(srs.getInt("Id"));
			data.setServer(srs.getString("Server"));
			data.setDay(srs.getInt("Day"));
			data.setTime(srs.getTime("Time"));
			data.setType(srs.getInt("Type"));
			data.setName(srs.getString("Name"));
			data.setData1(srs.getInt("Data1"));
			data.setData2(srs.getInt("Data2"));
			data.setData3(srs.getInt("Data3"));
			data.setData4(srs.getInt("Data4"));
			data.setClientIp(srs.getString("ClientIp"));
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * A single delete statement removes the whole day, unlike the batched delete in
	 * ExceptionDataDAO.
	 */
	public static void delDataByDay(int day){
		String sql="delete from TBL_RUN_DATA where Day=?";
		
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		jt.update(sql,new Object[]{day});
	}
	
	/**
	 * Same paging as the other overloads, across every server.
	 */
	public static ArrayList<RunData> getLastRunData(int startPos,int totalCount){
		ArrayList<RunData> datas=new ArrayList<RunData>();
		String sql="select * from (select Id,Server,ClientIp,Day,Time,Type,Name,Data1,Data2,Data3,Data4 from TBL_RUN_DATA order by id desc limit ?,?) a order by id desc ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{startPos,totalCount});
		while(srs.next()){
			RunData data=new RunData();
			data.setId(srs.getInt("Id"));
			data.setServer(srs.getString("Server"));
			data.setDay(srs.getInt("Day"));
			data.setTime(srs.getTime("Time"));
			data.setType(srs.getInt("Type"));
			data.setName(srs.getString("Name"));
			data.setData1(srs.getInt("Data1"));
			data.setData2(srs.getInt("Data2"));
			data.setData3(srs.getInt("Data3"));
			data.setData4(srs.getInt("Data4"));
			data.setClientIp(srs.getString("ClientIp"));
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * Total number of rows, matching getLastRunData(int,int).
	 */
	public static int getRunDataCount(){
		String sql="select count(*) `totalCount` from TBL_RUN_DATA";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		int cc=jt.queryForInt(sql);
		return cc;
	}
    
}
