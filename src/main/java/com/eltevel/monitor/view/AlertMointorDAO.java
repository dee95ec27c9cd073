/*
 * Data access for the raw run-data table and the alert-rule table, with each call building its own
 * JdbcTemplate on the monitor data source. The run-data helpers give the highest id, a row count
 * per day, deletion by day and incremental reads by id. The rule helpers map rows to Alert
 * objects, where the MonitorValue column becomes value and Name becomes alertName.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.view.model.Alert;
import com.eltevel.monitor.view.model.RunData;

import java.util.ArrayList;
import java.util.TreeMap;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class AlertMointorDAO {
  public static int getMaxRunDataId( ){
    String sql = "select max(Id) from TBL_RUN_DATA";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    // AlertMonitor uses this as the starting point for incremental polling, so every row up to
    // this id counts as already seen.
    return jt.queryForInt(sql);
  }

  public static TreeMap<String,Integer> getRunDataTableStat(){
    // The backquoted alias lets the row set read the count under the name count.
    String sql = "select Day,count(*) `count` from TBL_RUN_DATA group by Day";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    SqlRowSet srs = jt.queryForRowSet(sql);
    // Keys are the Day values read as strings, so the TreeMap orders them as text, not as numbers.
    TreeMap<String,Integer> data = new TreeMap<String,Integer>();

    while(srs.next()) {
      data.put(srs.getString("day"),srs.getInt("count"));
    }
    return data;
  }
  public static void delRunDataByDay(int day) {
    String sql = "delete from TBL_RUN_DATA where day=? ";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    jt.update(sql,new Object[]{day});
  }
  public static ArrayList<RunData> getNewerRunData(long lastMaxId,int size) {
    ArrayList<RunData> datas = new ArrayList<RunData>();
    // The inner query takes the first size rows after lastMaxId in ascending id order, so a
    // backlog is consumed oldest first in batches. For example, a lastMaxId of 100 with a size of
    // 200 returns ids from 101 onward, at most 200 rows.
    String sql = "select * from (select Id,Server,Day,Time,Type,Name,Data1,Data2 from TBL_RUN_DATA where id>? order by id limit ? ) a order by id ";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    SqlRowSet srs = jt.queryForRowSet(sql,new Object[]{lastMaxId,size});
    while(srs.next()) {
      RunData data = new RunData();
      data.setId(srs.getInt("Id"));
      data.setServer(srs.getString("Server"));
      data.setDay(srs.getInt("Day"));
      // getTime keeps only the time of day; the day travels separately in Day, which
      // AlertCheckTool uses to bridge midnight.
      data.setTime(srs.getTime("Time"));
      data.setType(srs.getInt("Type"));
      data.setName(srs.getString("Name"));
      data.setData1(srs.getInt("Data1"));
      data.setData2(srs.getInt("Data2"));
      datas.add(data);
    }
    return datas;
  }
  public static void addAlert(int monitorType,int serverId,int timePeriod,int value,String color,String alertName,String dataName){
    String sql = "insert into TBL_ALERT_MONITER (Name,ServerId,DataName,MonitorType,TimePeriod,MonitorValue,Color) values(?,?,?,?,?,?,?) ";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    jt.update(sql,new Object[]{ alertName,serverId,dataName,monitorType,timePeriod,value,color});
  }
  public static void delAlert(int id){
    String sql = "delete from TBL_ALERT_MONITER  where id=? ";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    jt.update(sql,new Object[]{id});
  }
  /**
   * ServerId and DataName are left as they are; only the name, type, period, threshold and color
   * change.
   */
  public static void updateAlert(int id,int monitorType,int timePeriod,int value,String color,String alertName){
    String sql = "update TBL_ALERT_MONITER  set Name=?,MonitorType=?,TimePeriod=?,MonitorValue=?,Color=? where id = ?";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    jt.update(sql,new Object[]{alertName,monitorType,timePeriod,value,color,id});
  }

  public static Alert getAlert(int id){
    String sql = "select Id,Name,ServerId,DataName,MonitorType,TimePeriod,MonitorValue,Color from TBL_ALERT_MONITER  where id = ?";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    SqlRowSet srs = jt.queryForRowSet(sql,new Object[]{id});
    if(srs.next()){
      Alert  alert = new Alert();
      alert.setId(srs.getInt("Id"));
      alert.setAlertName(srs.getString("Name"));
      alert.setServerId(srs.getInt("ServerId"));
      alert.setDataName(srs.getString("DataName"));
      alert.setMonitorType(srs.getInt("MonitorType"));
      alert.setTimePeriod(srs.getInt("TimePeriod"));
      alert.setValue(srs.getInt("MonitorValue"));
      alert.setColor(srs.getString("Color"));
      return alert;
    }
    // An unknown id yields null.
    return  null;
  }
  public static ArrayList<Alert> getAllAlert(){
    // Ordering by id gives rules that share a server and data name a stable order in
    // AlertMonitor's lists.
    String sql = "select Id,Name,ServerId,DataName,MonitorType,TimePeriod,MonitorValue,Color from TBL_ALERT_MONITER  order by id";
    ArrayList<Alert>alerts = new ArrayList<Alert>();
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    SqlRowSet srs = jt.queryForRowSet(sql);
    while(srs.next()){
      Alert  alert = new Alert();
      alert.setId(srs.getInt("Id"));
      alert.setAlertName(srs.getString("Name"));
      alert.setServerId(srs.getInt("ServerId"));
      alert.setDataName(srs.getString("DataName"));
      alert.setMonitorType(srs.getInt("MonitorType"));
      alert.setTimePeriod(srs.getInt("TimePeriod"));
      alert.setValue(srs.getInt("MonitorValue"));
      alert.setColor(srs.getString("Color"));
      alerts.add(alert);
    }
    return  alerts;
  }
}
