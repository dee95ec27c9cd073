/*
 * Reads monitoring records from one configurable table through a small c3p0 pool and turns them
 * into counts, server and name sets, and per-period summaries. The constructor must run first,
 * because it sets the pool and the table name that every query uses. Each query builds a new
 * JdbcTemplate over the shared pool. getAllValues feeds Time-ordered rows to genValues, which cuts
 * them into fixed-minute buckets and has calValue reduce each bucket to one map from name to
 * result string.
 */
package com.eltevel.monitor.view;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class MonitorView {
	
	/**
	 * Used when the constructor is given null.
	 */
	private final static String DefaultConfigFile="/home/monitor/conf/monitorview.properties";
	private static Logger logger=Logger.getLogger(MonitorView.class);
	ComboPooledDataSource dataSource;
	String tableName;
	/**
	 * Loads jdbc.driverClassName, jdbc.url, jdbc.username, jdbc.password and jdbc.tablename from
	 * the file; a missing key gives null. Throws IOException if the file cannot be opened or read.
	 */
	MonitorView(String configFile) throws IOException, PropertyVetoException{
		if(configFile==null){
			configFile=DefaultConfigFile;
		}
		FileInputStream fis=new FileInputStream(configFile);
		
		Properties prop=new Properties();
		prop.load(fis);
		fis.close();
		
		String driverClassName=prop.getProperty("jdbc.driverClassName");
		String jdbcUrl=prop.getProperty("jdbc.url");
		String jdbcUsername=prop.getProperty("jdbc.username");
		String jdbcPassword=prop.getProperty("jdbc.password");
		tableName=prop.getProperty("jdbc.tablename");
		
		dataSource=new ComboPooledDataSource();
		dataSource.setDriverClass(driverClassName);
		dataSource.setJdbcUrl(jdbcUrl);
		dataSource.setUser(jdbcUsername);
		dataSource.setPassword(jdbcPassword);
		// Allows at most five pooled connections, and opens none until the first query asks for
		// one.
		dataSource.setMaxPoolSize(5);
		dataSource.setInitialPoolSize(0);
		dataSource.setMinPoolSize(0);
	}
	
	int getTotalCount(){
		String sql="select count(*) `count` from "+tableName;
		JdbcTemplate jt=new JdbcTemplate(dataSource);
		return jt.queryForInt(sql);
	}
	
	/**
	 * Each element is {Day, count}, in ascending Day order; an empty table gives an empty list.
	 */
	ArrayList<int[]> getTotalCountByDay(){
		String sql="select Day,count(*) `count` from "+tableName+" group by Day order by Day";
		JdbcTemplate jt=new JdbcTemplate(dataSource);
		ArrayList<int[]> datas=new ArrayList<int[]>();
		SqlRowSet srs=jt.queryForRowSet(sql);
		while(srs.next()){
			int[] data=new int[2];
			data[0]=srs.getInt(1);
			data[1]=srs.getInt(2);
			datas.add(data);
		}
		return datas;
	}
	
	HashSet<String> getAllServer(){
		String sql="select distinct Server  from "+tableName;
		HashSet<String> servers=new HashSet<String>();
		JdbcTemplate jt=new JdbcTemplate(dataSource);
		SqlRowSet srs=jt.queryForRowSet(sql);
		while(srs.next()){
			servers.add(srs.getString(1));
		}
		return servers;
	}
	
	/**
	 * Same as getAllServer() but only for rows whose day equals the bound argument; the HashSet
	 * keeps no order.
	 */
	HashSet<String> getAllServer(int day){
		String sql="select distinct Server  from "+tableName+" where day=?";
		HashSet<String> servers=new HashSet<String>();
		JdbcTemplate jt=new JdbcTemplate(dataSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{day});
		while(srs.next()){
			servers.add(srs.getString(1));
		}
		return servers;
	}
	
	HashSet<String> getAllName(int day){
		String sql="select distinct Name   from "+tableName+" where day=?";
		HashSet<String> names=new HashSet<String>();
		JdbcTemplate jt=new JdbcTemplate(dataSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{day});
		while(srs.next()){
			names.add(srs.getString(1));
		}
		return names;
	}
	
	
	// 类型1: 求和; 类型2: 平均值; 类型3: Data1总和/Data2总和的百分比
	private HashMap<String,String> calValue(HashMap<String,ArrayList<Integer>> data1s,HashMap<String,ArrayList<Integer>> data2s,HashMap<String,Integer> typeMap,int hour,int minute){
		HashMap<String,String> value=new HashMap<String,String>();
		value.put("hour", hour+"");
		value.put("minute", minute+"");
		Iterator<String> ite=data1s.keySet().iterator();
		while(ite.hasNext()){
			String name=ite.next();
			int type=typeMap.get(name);
			if(type==1){
				ArrayList<Integer> intData1s=data1s.get(name);
				int t=0;
				for(int i=0;i<intData1s.size();i++){
					t+=intData1s.get(i);
				}
				value.put(name,t+"");
			}
			if(type==2){
				ArrayList<Integer> intData1s=data1s.get(name);
				int t=0;
				for(int i=0;i< intData1s.size();i++){
					t+=intData1s.get(i);
				}
				// The size is never zero here, because genValues adds a value right after creating
				// each list.
				float f=(float)t/intData1s.size();
				value.put(name, f+"");
			}
			if(type==3){
				ArrayList<Integer> intData1s=data1s.get(name);
				int t1=0;
				for(int i=0;i<intData1s.size();i++){
					t1+=intData1s.get(i);
				}
				ArrayList<Integer> intData2s=data2s.get(name);
				int t2=0;
				for(int i=0;i< intData2s.size();i++){
					t2+=intData2s.get(i);
				}
				float f=t1;
				// Uses float division, so a t2 of zero gives Infinity or NaN rather than an
				// exception.
				f=f/t2*100;
				value.put(name, f+"("+t1+"/"+t2+")");
				
			}
			
		}
		return value;
	}
	
	
	// 按period分钟为一个周期对数据分组，每个周期计算一次结果
	private ArrayList<HashMap<String,String>> genValues(SqlRowSet srs,int period){
		ArrayList<HashMap<String,String>> values=new ArrayList<HashMap<String,String>>();
		HashMap<String,Integer> typeMap=new HashMap<String,Integer>();
		int currentPeriod=-1;
		HashMap<String,ArrayList<Integer>> data1s=new HashMap<String,ArrayList<Integer>>();
		HashMap<String,ArrayList<Integer>> data2s=new HashMap<String,ArrayList<Integer>>();
		int currentHour=0;
		int currentMinute=0;
		while(srs.next()){
			String name=srs.getString("Name");
			int type=srs.getInt("Type");
			// The first Type seen for a name holds for the whole result, and later rows reuse it.
			if(typeMap.containsKey(name)){
				type=typeMap.get(name);
			}else{
				typeMap.put(name, type);
			}
			int hour=srs.getInt("Hour");
			int minute=srs.getInt("Minute");
			// Example with period 5: 10:07 gives 607/5 = 121, 10:09 also gives 121, and 10:10
			// gives 122, which starts a new bucket.
			int tmpPeriod=(hour*60+minute)/period;
			if(tmpPeriod!=currentPeriod){
				// Skipped on the first row, when both maps are still empty.
				if(data1s.size()!=0 || data2s.size()!=0){
					HashMap<String,String> value=calValue(data1s,data2s,typeMap,currentHour,currentMinute);
					values.add(value);
				}
				data1s.clear();
				data2s.clear();
				currentPeriod=tmpPeriod;
				// The reported time is the bucket's first row, such as 10:07 for bucket 121, not
				// the bucket's start.
				currentHour=hour;
				currentMinute=minute;
			}
			if(!data1s.containsKey(name)){
				data1s.put(name, new ArrayList<Integer>());
			}
			if(!data2s.containsKey(name)){
				data2s.put(name, new ArrayList<Integer>());
			}
			int data1=srs.getInt("Data1");
			int data2=srs.getInt("Data2");
			data1s.get(name).add(data1);
			data2s.get(name).add(data2);
		}
		// The last bucket has no later change to close it, so it is flushed here; no rows gives an
		// empty list.
		if(data1s.size()!=0 || data2s.size()!=0){
			HashMap<String,String> value=calValue(data1s,data2s,typeMap,currentHour,currentMinute);
			values.add(value);
		}
		data1s.clear();
		data2s.clear();
		return values;
	}

	
	ArrayList<HashMap<String,String>> getAllValues(int day,String name,int period){
		// genValues needs the ORDER BY Time to cut buckets correctly.
		String sql="select Name, Type, HOUR(`Time`) `Hour`, Minute(`Time`) `Minute`,Data1,Data2 from "+tableName+" where day=? and Name=? order by Time ";
		JdbcTemplate jt=new JdbcTemplate(dataSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{day,name});
		return genValues(srs,period);
	}
	
	/**
	 * Each result map holds one entry for every name seen in that bucket on the day.
	 */
	ArrayList<HashMap<String,String>> getAllValues(int day,int period){
		String sql="select Name, Type, HOUR(`Time`) `Hour`, Minute(`Time`) `Minute`,Data1,Data2 from "+tableName+" where day=? order by Time ";
		JdbcTemplate jt=new JdbcTemplate(dataSource);
		SqlRowSet srs=jt.queryForRowSet(sql,new Object[]{day});

		return genValues(srs,period);
		
	}
}
