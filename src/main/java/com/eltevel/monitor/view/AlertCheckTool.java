/*
 * Decides, one run-data sample at a time, whether an alert rule fires by comparing Data1 either on
 * its own or over a sliding window of recent samples held in dataList. Samples must reach a tool
 * in time order, because the window is trimmed from its oldest end. getDefMinite supplies the
 * minute distance for trimming, and getAlertString the text stored with a fired alert.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.view.model.Alert;
import com.eltevel.monitor.view.model.RunData;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * 告警检查算法
 */
class AlertCheckTool {
  private static Logger logger = Logger.getLogger(AlertCheckTool.class);
  private Alert alert;
  /**
   * The sliding window for this rule, oldest sample first; only the windowed branches of
   * checkIsNeedAlert add to it.
   */
  LinkedList<RunData>dataList= new LinkedList<RunData>();

  AlertCheckTool(Alert alert) {
    this.alert = alert;
  }

  /**
   * 告警结果描述
     */
  public String getAlertString(){
    StringBuffer buf = new StringBuffer();
    buf.append(alert.getTimePeriod()).append("分钟 ");
    if(alert.getMonitorType()==AppConstant.ALERT_MONITOR_TYPE_AVG_LESS)
      buf.append("平均小于");
    if(alert.getMonitorType()==AppConstant.ALERT_MONITOR_TYPE_AVG_MORE)
      buf.append("平均大于");
    if(alert.getMonitorType()==AppConstant.ALERT_MONITOR_TYPE_SUM_LESS)
      buf.append("累计小于");
    if(alert.getMonitorType()==AppConstant.ALERT_MONITOR_TYPE_SUM_MORE)
      buf.append("累计大于");
    buf.append(alert.getValue());
    return buf.toString();
  }

  /**
   * 计算两个记录相差的时间 ， 精确到分
     */
  static int getDefMinite(RunData runData1, RunData runData2) {
    // Time holds only the time of day, so a sample from the next day gives a negative difference.
    // Adding 1440 minutes corrects a one-day gap: 00:05 against 23:58 the day before gives -1433 +
    // 1440 = 7.
    long dTime = runData1.getTime().getTime() - runData2.getTime().getTime();
    if (runData1.getDay() == runData2.getDay()) {
      return (int) (dTime / 1000 / 60);
    } else {
      return 60 * 24 + (int) (dTime / 1000 / 60);
    }
  }

  /**
   * 删除超过设定时间周期的运行数据
     */
  private void removeExceedRunData(RunData runData) {
    int timePeriod = 0;
    if (alert.getTimePeriod() > 0) {
      // Adds one minute of slack: with a 5-minute period, samples up to 6 minutes older than the
      // new one are kept.
      timePeriod = alert.getTimePeriod() + 1;
    }
    while (dataList.size() != 0) {
      RunData first = dataList.getFirst();
      // Stops at the first sample that is close enough, because every later entry is newer.
      if (getDefMinite(runData, first) <= timePeriod) {
        break;
      }
      dataList.removeFirst();
    }
  }

  /**
   * 检查这个runData是否是需要告警的记录
     */
  boolean checkIsNeedAlert(RunData runData) {
    if (alert.getMonitorType() == AppConstant.ALERT_MONITOR_TYPE_AVG_LESS) { // 小于
      if (alert.getTimePeriod() == 0) {
        // A period of 0 means no window: only the current sample is compared.
        return runData.getData1() < alert.getValue();
      } else {
        removeExceedRunData(runData);
        dataList.add(runData);
        int totalValue = 0;
        int count = 0;
        for (RunData tmpRunData : dataList) {
          totalValue += tmpRunData.getData1();
          count++;
        }
        // Integer division truncates the average, so samples of 3 and 4 average to 3.
        return totalValue / count < alert.getValue();
      }
    }
    if (alert.getMonitorType() == AppConstant.ALERT_MONITOR_TYPE_AVG_MORE) {
      if (alert.getTimePeriod() == 0) {
        return runData.getData1() > alert.getValue();
      } else {
        removeExceedRunData(runData);
        dataList.add(runData);
        int totalValue = 0;
        int count = 0;
        for (RunData tmpRunData : dataList) {
          totalValue += tmpRunData.getData1();
          count++;
        }
        return (double) totalValue / count > alert.getValue();
      }
    }
    // Sum rules always use the window; with a period of 0 it keeps only samples less than a minute
    // older than the new one.
    if (alert.getMonitorType() == AppConstant.ALERT_MONITOR_TYPE_SUM_LESS) { //累计值小于
      removeExceedRunData(runData);
      dataList.add(runData);
      int totalValue = 0;
      int count = 0;
      for (RunData tmpRunData : dataList) {
        totalValue += tmpRunData.getData1();
        count++;
      }
      return totalValue < alert.getValue();
    }
    if (alert.getMonitorType() == AppConstant.ALERT_MONITOR_TYPE_SUM_MORE) { // 累计大于
      removeExceedRunData(runData);
      dataList.add(runData);
      int totalValue = 0;
      int count = 0;
      for (RunData tmpRunData : dataList) {
        totalValue += tmpRunData.getData1();
        count++;
      }
      logger.info(alert);
      logger.info(runData);
      return totalValue > alert.getValue();
    }
    // A monitor type that matches none of the four constants never alerts.
    return false;
  }


}
