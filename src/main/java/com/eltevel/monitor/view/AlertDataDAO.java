/*
 * Reads and writes the alert-record table through Spring's JdbcTemplate on the shared monitor data
 * source, building a new template for each call. Each row links to a run-data id and carries an
 * alert time, a status and a memo. Pages are fetched newest first with MySQL-style offset and
 * limit, and old rows are purged by age in days.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.view.model.AlertData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class AlertDataDAO {
  private static Logger logger = Logger.getLogger(AlertDataDAO.class);
  public static void addAlertData(int dataId,String memo){
    // The alert time comes from the database clock through now(), not from the application, and
    // Status is not set by this insert.
    String sql = "insert into TBL_ALERT_DATA (Data_Id,AlertTime,Memo) values(?,now(),?) ";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    jt.update(sql,new Object[]{ dataId,memo});
  }

  public static void setAlertDataMemo(int id,String memo){
    String sql = "update TBL_ALERT_DATA set Memo=? where id=?";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    jt.update(sql,new Object[]{memo,id});
  }
  /**
   * 设置告警记录的状态
     */
  public static void setAlertDataStatus(int id,int status){
    String sql = "update TBL_ALERT_DATA set Status =? where id=?";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    jt.update(sql,new Object[]{status,id});
  }

  public static int getAlertDataCount(){
    String sql = "select count(*) from TBL_ALERT_DATA";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    // queryForInt returns the single count column as an int.
    return jt.queryForInt(sql);
  }
  public static int getAlertDataCount(int status){
    String sql = "select count(*) from TBL_ALERT_DATA where Status=?";
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    return jt.queryForInt(sql,new Object[]{status});
  }

  public static AlertData getAlertDataById(int id){
    String sql = "select id,Data_Id,AlertTime,Status,Memo from TBL_ALERT_DATA where id=?" ;
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    SqlRowSet srs = jt.queryForRowSet(sql,new Object[]{id});
    if(srs.next()){
      AlertData data = new AlertData();
      data.setId(srs.getInt("id"));
      data.setDataId(srs.getInt("Data_Id"));
      logger.info(srs.getTimestamp("AlertTime"));
      // Converts AlertTime from a SQL Timestamp to a plain Date, so callers never hold the JDBC
      // type.
      data.setAlertTime(new Date(srs.getTimestamp("AlertTime").getTime()));
      data.setStatus(srs.getInt("Status"));
      data.setMemo(srs.getString("memo"));
      return data;
    }
    // A missing id yields null rather than an empty object.
    return null;
  }

  public static ArrayList<AlertData>  getAlertDatas(int startPos,int pageSize){
    // MySQL's limit takes the offset first and then the row count, so a startPos of 20 with a
    // pageSize of 10 returns the 21st to 30th newest alerts.
    String sql = "select ID,Data_Id,AlertTime,Status,Memo from TBL_ALERT_DATA order by ID desc limit ?,?" ;
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    SqlRowSet srs = jt.queryForRowSet(sql,new Object[]{startPos,pageSize});
    ArrayList<AlertData>datas = new ArrayList<AlertData>();
    while(srs.next()){
      AlertData data = new AlertData();
      data.setId(srs.getInt("id"));
      data.setDataId(srs.getInt("Data_Id"));
      Timestamp ts =  srs.getTimestamp("AlertTime");
      data.setAlertTime(new Date(ts.getTime()));
      data.setStatus(srs.getInt("Status"));
      data.setMemo(srs.getString("memo"));
      datas.add(data);
    }
    return datas;
  }

  /**
   * Uses the same paging as the overload above, restricted to one status value.
   */
  public static ArrayList<AlertData>  getAlertDatas(int status,int startPos,int pageSize){
    String sql = "select id,Data_Id,AlertTime,Status,Memo from TBL_ALERT_DATA where status=? order by id desc limit ?,?" ;
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    SqlRowSet srs = jt.queryForRowSet(sql,new Object[]{status,startPos,pageSize});
    ArrayList<AlertData>datas = new ArrayList<AlertData>();
    while(srs.next()){
      AlertData data = new AlertData();
      data.setId(srs.getInt("id"));
      data.setDataId(srs.getInt("Data_Id"));
      Timestamp ts =  srs.getTimestamp("AlertTime");
      data.setAlertTime(new Date(ts.getTime()));
      data.setStatus(srs.getInt("Status"));
      data.setMemo(srs.getString("memo"));
      datas.add(data);
    }
    return datas;
  }

  public static void delAllAlertDataByDay(int day){
    // Removes alerts older than midnight N days back. With a day of 7, every alert before the
    // start of the date seven days ago goes, and 0 deletes everything before today.
    String sql = "delete from TBL_ALERT_DATA where AlertTime < DATE_SUB(CURDATE(),INTERVAL ? DAY) " ;
    JdbcTemplate jt = new JdbcTemplate(AppGlobal.MonitorDBSource);
    jt.update(sql,new Object[]{day});
  }

}
