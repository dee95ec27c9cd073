/*
 * Static helpers that create, read, update and delete rows of TBL_SERVER_GROUP. Each runs one
 * statement through a new JdbcTemplate over the shared AppGlobal.MonitorDBSource, and no state is
 * kept between calls. Rows map onto ServerGroup objects by ID, Name and GroupServer.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.view.model.ServerGroup;

import java.util.ArrayList;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class ServerGroupDAO {

	public static ArrayList<ServerGroup> getAllServerGroup(){
		ArrayList<ServerGroup> serverGroups=new ArrayList<ServerGroup>();
		String sql="select ID,Name,GroupServer from TBL_SERVER_GROUP ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql);
		while(srs.next()){
			ServerGroup srvGroup=new ServerGroup();
			srvGroup.setId(srs.getInt("ID"));
			srvGroup.setName(srs.getString("Name"));
			srvGroup.setGroupServer(srs.getString("GroupServer"));
			serverGroups.add(srvGroup);
		}
		return serverGroups;
	}
	
	/**
	 * Returns the first matching row, or null when the id does not exist, so callers must check
	 * for null.
	 */
	public static ServerGroup getServerGroup(int id){
		String sql="select ID,Name,GroupServer from TBL_SERVER_GROUP where id=? ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{id});
		if(srs.next()){
			ServerGroup srvGroup=new ServerGroup();
			srvGroup.setId(srs.getInt("ID"));
			srvGroup.setName(srs.getString("Name"));
			srvGroup.setGroupServer(srs.getString("GroupServer"));	
			return srvGroup;
		}
		return null;
	}
	
	/**
	 * Inserts only Name; GroupServer is filled in afterwards by updateServerGroup.
	 */
	public static void addServerGroup(String name){
		String sql="insert into TBL_SERVER_GROUP(Name) values(?)";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		jt.update(sql,new Object[]{name});
	}
	
	/**
	 * An id with no row deletes nothing and raises no error.
	 */
	public static void delServerGroup(int id){
		String sql="delete from TBL_SERVER_GROUP where id=?";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		jt.update(sql,new Object[]{id});
	}
	
	public static void updateServerGroup(int id,String groupServer){
		String sql="update TBL_SERVER_GROUP set GroupServer=? where id=? ";
		JdbcTemplate jt=new JdbcTemplate(AppGlobal.MonitorDBSource);
		jt.update(sql,new Object[]{groupServer,id});
	}
	
	
}
