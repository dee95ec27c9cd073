/*
 * Matches incoming run-data samples against alert rules, both on demand and in a background
 * polling thread. refresh loads servers and rules into static lookup maps, keyed by server name or
 * id and then by data name. checkAlert annotates a list it is given. AlertThread reads new
 * run-data rows by id every three seconds and stores an alert record for each rule that fires.
 * startUp fills the maps before it starts the thread, and refresh can be called again later to
 * reload them.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.view.model.Alert;
import com.eltevel.monitor.view.model.RunData;
import com.eltevel.monitor.view.model.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *  运行监控点的告警检查器 ， 供其它模块调用
 */
public class AlertMonitor {
  private static Logger logger = Logger.getLogger(AlertMonitor.class);
  /**
   * These maps are static, so every AlertMonitor instance and its thread share one set of lookups.
   */
  private static HashMap<String, Integer> serverNameToId = new HashMap<String, Integer>();
  private static HashMap<Integer, String> serverIdToName = new HashMap<Integer, String>();
  /**
   * Maps a server id, then a data name, to the list of rules that watch that series.
   */
  private static HashMap<Integer, HashMap<String, ArrayList<Alert>>> alertMap = new HashMap<Integer, HashMap<String, ArrayList<Alert>>>();

  public String getServerNameById(int id){
    return serverIdToName.get(id);
  }

  public void refresh(){
    serverNameToId.clear();
    serverIdToName.clear();
    ArrayList<ServerInfo> serverInfos =  ServerInfoDAO.getAllServerInfo();
    for(ServerInfo serverInfo:serverInfos) {
      serverNameToId.put(serverInfo.getName(), serverInfo.getId());
      serverIdToName.put(serverInfo.getId(), serverInfo.getName());
    }

    ArrayList<Alert> alerts = AlertMointorDAO.getAllAlert();
    alertMap.clear();
    for(Alert alert:alerts) {
      HashMap<String, ArrayList<Alert>> subMap = alertMap.get(alert.getServerId());
      if(subMap == null) {
        subMap = new HashMap<String, ArrayList<Alert>>();
        alertMap.put(alert.getServerId(),subMap);
      }
      ArrayList<Alert> tmpListAlerts = subMap.get(alert.getDataName());
      if(tmpListAlerts == null){
        tmpListAlerts = new  ArrayList<Alert>();
        subMap.put(alert.getDataName(), tmpListAlerts);
      }
      tmpListAlerts.add(alert);
    }
  }

  /**
   * 检查是否需要告警
   */
  public List<HashMap<String,Object>> checkAlert(List<RunData> datas){
    LinkedList<HashMap<String,Object>> retDatas = new LinkedList<HashMap<String,Object>>();
    // The tools are new on each call, so windowed rules see only the samples in this list.
    HashMap<Integer, AlertCheckTool> checkToolMap = new HashMap<Integer, AlertCheckTool>();
    // Walks from the last sample to the first and prepends each result, so the output keeps the
    // input order. A sample that fires several rules gets one entry per rule, in reverse rule
    // order.
    for(int i=datas.size()-1;i>=0;i--){
      RunData runData = datas.get(i);
      Integer serverId = serverNameToId.get(runData.getServer());
      boolean isServerReg = true;
      boolean isNoMonitor = true;
      boolean isAlert = false;
      if(serverId==null){
        isServerReg = false;
      }else{
        HashMap<String, ArrayList<Alert>> subMap = alertMap.get(serverId);
        if (subMap != null) {
          ArrayList<Alert> alerts = subMap.get(runData.getName());
          if(alerts!=null&&alerts.size()>=1){
            isNoMonitor = false;
            for (Alert alert : alerts) {
              AlertCheckTool checkTool = checkToolMap.get(alert.getId());
              if (checkTool == null) {
                checkTool = new AlertCheckTool(alert);
                checkToolMap.put(alert.getId(), checkTool);
              }
              if (checkTool.checkIsNeedAlert(runData)) {
                isAlert = true;
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("runData", runData);
                data.put("alert", alert);
                data.put("alertString", checkTool.getAlertString());
                retDatas.addFirst(data);
              }
            }
          }
        }
      }
      // Every sample yields at least one entry. If no rule fired, the entry has a null alert and
      // is flagged noMonitor when no rule covers the series. An unknown server name sets both
      // noMonitor and serverNotReg.
      if(!isAlert){
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("runData", runData);
        data.put("alert", null);
        if(isNoMonitor)
          data.put("noMonitor", "yes");
        if(!isServerReg)
          data.put("serverNotReg", "yes");
        retDatas.addFirst(data);
      }
    }
    return retDatas;
  }

  private AlertThread alertThread;

  class AlertThread extends Thread {
    /**
     * The batch size for each poll; a larger backlog is drained over successive three-second
     * cycles.
     */
    final static int getNewerCount = 200;

    /**
     * This map lives as long as the thread, so each rule's window carries over between polls.
     */
    private HashMap<Integer, AlertCheckTool> checkToolMap = new HashMap<Integer, AlertCheckTool>();
    boolean isRun = false;
    long lastMaxId = -1;

    void doAlert(AlertCheckTool alertCheckTool, RunData runData) {
      AlertDataDAO.addAlertData(runData.getId(), alertCheckTool.getAlertString());
    }

    void work(int count) {
      // The first call only records the current maximum id, so rows already present at startup are
      // never checked.
      if (lastMaxId < 0) {
        lastMaxId = AlertMointorDAO.getMaxRunDataId();
        return;
      }
      ArrayList<RunData> datas = AlertMointorDAO.getNewerRunData(lastMaxId, getNewerCount);
      for (int i = 0; i < datas.size(); i++) {
        RunData runData = datas.get(i);
        Integer serverId = serverNameToId.get(runData.getServer());
        // The try around each row keeps one failing rule check or insert from stopping the rest of
        // the batch.
        try {
          if (serverId != null) {
            HashMap<String, ArrayList<Alert>> subMap = alertMap.get(serverId);
            if (subMap != null) {
              ArrayList<Alert> alerts = subMap.get(runData.getName());
              if(alerts!=null&&alerts.size()>=1){
                for (Alert alert : alerts) {
                  AlertCheckTool checkTool = checkToolMap.get(alert.getId());
                  if (checkTool == null) {
                    checkTool = new AlertCheckTool(alert);
                    checkToolMap.put(alert.getId(), checkTool);
                  }
                  if (checkTool.checkIsNeedAlert(runData)) {
                    doAlert(checkTool, runData);
                  }
                }
              }
            }
          }
        }catch (Exception ex){
          logger.info("deal alert data error",ex);
        }

        // The id advances even when checking failed, so a row that failed is not read again.
        if (runData.getId() > lastMaxId) {
          lastMaxId = runData.getId();
        }
      }
    }

    @Override
    public void run() {
      isRun = true;
      int count = 0;
      while (isRun) {
        try {
          work(count++);
        }catch(Exception ex){
          logger.error("alert check error",ex);
        }
        try {
          // Skips the pause once shutdown has cleared isRun.
          if(isRun)
            Thread.sleep(3000);
        }catch(InterruptedException ex){
        }
      }
    }
  }

  public void startUp(){
    refresh();
    alertThread = new AlertThread();
    alertThread.start();
  }

  public void shutdown(){
    // Clearing the flag before the interrupt lets a sleeping thread wake, swallow the
    // InterruptedException and leave the loop.
    alertThread.isRun = false;
    alertThread.interrupt();
  }

}
