/*
 * Static helpers that add, change, delete and look up rows of TBL_MONITOR_SERVER through the
 * shared AppGlobal.MonitorDBSource, with one JdbcTemplate per call. Reads map Id, Name and
 * Description onto ServerInfo objects, and no state is kept between calls.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.view.model.ServerInfo;

import java.util.ArrayList;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class ServerInfoDAO {

	public static void addServerInfo(String name,String decription){
		String sql="insert into TBL_MONITOR_SERVER(Name,Description) values(?,?)";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		jt.update(sql,new Object[]{name,decription});
	}
	
	/**
	 * Writes Name and Description together, so a caller that changes one must pass the current
	 * value of the other.
	 */
	public static void modifyServerInfo(int id,String name,String decription){
		String sql="update TBL_MONITOR_SERVER set Name=?,Description=? where id=?";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		jt.update(sql,new Object[]{name,decription,id});
	}
	
	public static void delServerInfo(int id){
		String sql="delete from TBL_MONITOR_SERVER where id=?";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		jt.update(sql,new Object[]{id});
	}
	
	/**
	 * Returns an empty list when the table has no rows; the order is whatever the database
	 * returns.
	 */
	public static ArrayList<ServerInfo> getAllServerInfo(){
		String sql="select Id,Name,Description from TBL_MONITOR_SERVER";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql);
		ArrayList<ServerInfo> serverInfos=new ArrayList<ServerInfo>();
		while(srs.next()){
			ServerInfo serverInfo=new ServerInfo();
			serverInfo.setId(srs.getInt("Id"));
			serverInfo.setName(srs.getString("Name"));
			serverInfo.setDescription(srs.getString("Description"));
			serverInfos.add(serverInfo);
		}
		return serverInfos;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public static ServerInfo getServerInfo(int id){
		String sql="select Id,Name,Description from TBL_MONITOR_SERVER where id=?";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{id});
		if(srs.next()){
			ServerInfo serverInfo=new ServerInfo();
			serverInfo.setId(srs.getInt("Id"));
			serverInfo.setName(srs.getString("Name"));
			serverInfo.setDescription(srs.getString("Description"));
			return serverInfo;
		}
		return null;
	}
	
	/**
	 * Returns -1 when no server has the name; if several share it, the Id of the first returned
	 * row is used.
	 */
	public static int getServerIdByName(String serverName){
		String sql="select Id from TBL_MONITOR_SERVER where Name=?";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{serverName});
		if(srs.next()){
			return srs.getInt("Id");
		}
		return -1;
	}
}
