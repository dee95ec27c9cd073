/*
 * Holds integer codes for four alert monitor kinds and three SMS alert states, with a lookup that
 * turns a monitor code into its display label.
 */
package com.eltevel.monitor.view;

public class AppConstant {

    public static final int ALERT_MONITOR_TYPE_AVG_LESS = 0;
    public static final int ALERT_MONITOR_TYPE_AVG_MORE = 1;
    public static final int ALERT_MONITOR_TYPE_SUM_LESS = 2;
    public static final int ALERT_MONITOR_TYPE_SUM_MORE = 3;

    /**
     * Compares the code against each monitor constant in turn; any value outside 0 to 3 gets an
     * empty label rather than null.
     */
    public static String getAlertString(int alertType) {
        if (alertType == ALERT_MONITOR_TYPE_AVG_LESS) {
            return "平均小于";
        } else if (alertType == ALERT_MONITOR_TYPE_AVG_MORE) {
            return "平均大于";
        } else if (alertType == ALERT_MONITOR_TYPE_SUM_LESS) {
            return "累计小于";
        } else if (alertType == ALERT_MONITOR_TYPE_SUM_MORE) {
            return "累计大于";
        }
        return "";
    }

    // 短信提醒,初始,发送中,已发送
    public static final int ALERT_DATA_TYPE_INIT = 0;
    public static final int ALERT_DATA_TYPE_SENDING = 1;
    public static final int ALERT_DATA_TYPE_DEALED = 2;

}
