/*
 * Servlet filter that wraps each request to time it, tag the response with the machine name, count
 * exceptions and write an access log line. URIs ending in __data.stat skip the chain and are
 * answered by AppFileterAction. init reads the init parameters and opens DailyLog files under
 * AppFileterUtil.__appLogPath. When statistics are enabled, it also starts a timer that dumps
 * per-IP request counts every minute. It sends the start notice at most once. init also stores the
 * filter in a static instance so that the static recordException, used by Log4jErrorAppender, can
 * reach this filter's action; before init runs those calls do nothing.
 */
package com.eltevel.monitor.appfilter;

import com.eltevel.utils.lang.CountHashMap;
import com.eltevel.utils.lang.JavaUtil;
import com.eltevel.utils.web.RequestUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AppFilter implements Filter {

    private Logger             logger            = Logger.getLogger(AppFilter.class);
    /**
     * Receives page execution times and exceptions, and answers __data.stat queries; its
     * machineName is filled during init.
     */
    AppFileterAction           action            = new AppFileterAction();

    private boolean            accessLogEnable   = true;
    private boolean            statisticsLogEnable = false;
    /**
     * True suppresses the start notice; set by a non-"true" isNeedStartReport or after the first
     * attempt.
     */
    private boolean            hasReported     = false;
    /**
     * Null means access lines fall back to the log4j logger.
     */
    DailyLog                   accessLog         = null;
    DailyLog                   statisticsLog = null;

    /**
     * Closes only the access log file; a close failure is logged rather than thrown.
     */
    public void destroy() {
        if (accessLog != null) {
            try {
                accessLog.finish();
            } catch (IOException e) {
                logger.error("", e);
            }
        }
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        // 数据查询
        if (request.getRequestURI().endsWith("__data.stat")) {
            action.dataQuery(request, response);
            return;
        }

        long startT = System.currentTimeMillis();
        try {
            response.addHeader("appSrv", action.machineName);
            response.setHeader("Vary", "Accept-Encoding");
            chain.doFilter(req, res);

        } catch (Exception ex) {
            // Only IOException, ServletException or unchecked exceptions can reach here, so the
            // rethrow below fits the declared throws clause.
            logger.error("", ex);
            recordException(ex);
            // 计数后交给容器, 客户端得到错误
            throw ex;

        } finally {
            // Runs for failed requests too, so they are timed and logged like successful ones.
            long completeT = System.currentTimeMillis();
            // Milliseconds narrowed to int.
            int exeTime = (int) (completeT - startT);
            action.addPageExecuteTime(exeTime);
            String ip = RequestUtil.getIP(request);
            if (accessLogEnable) {
                // 记录日志
                StringBuilder buf = new StringBuilder();
                buf.append(ip);
                buf.append("#").append(exeTime);
                buf.append("#").append(request.getRequestURI());
                buf.append("#").append(request.getHeader("User-Agent"));
                buf.append("#").append(request.getHeader("Referer"));
                if (request.getQueryString() != null) {
                    buf.append("#").append(request.getQueryString());
                }
                if (accessLog != null) {
                    accessLog.log(buf.toString());
                } else {
                    logger.info("access " + buf.toString());
                }
            }
            if (statisticsLogEnable) {
                // 记录ip count
                String appName = request.getParameter("app");
                // Counts only 10.* addresses; a non-blank app parameter prefixes the key, e.g.
                // app=shop gives "shop_<ip>".
                if (isFromInside(request)) {
                    String statisticsKey = StringUtils.isNotBlank(appName) ? appName + "_" + ip : ip;
                    ips.addCount(statisticsKey);
                }
            }
        }
    }

    private boolean isFromInside(HttpServletRequest req) {
        String ip = RequestUtil.getIP(req);
        return ip.startsWith("10.");
    }

    /**
     * Assigned in init; with several filter instances the last one initialised receives recorded
     * exceptions.
     */
    private static AppFilter    instance = null;

    public void init(FilterConfig conf) throws ServletException {
        String aliveActionClassName = conf.getInitParameter("AliveAction.class");
        if (aliveActionClassName != null) {
            try {
                // The class needs a public no-argument constructor and must implement AliveAction;
                // any failure is logged and init continues.
                Class cls = Class.forName(aliveActionClassName);
                AppFileterUtil.setAliveAction((AliveAction) cls.newInstance());
            } catch (Exception ex) {
                logger.error("AliveAction.class is not found", ex);
            }
        }
        String accessLogEnableStr = conf.getInitParameter("AccessLog.Enable");
        if (accessLogEnableStr != null) {
            accessLogEnable = accessLogEnableStr.equalsIgnoreCase("true");
        }
        String statisticsLogStr = conf.getInitParameter("StatisticsLog.Enable");
        if (statisticsLogStr != null) {
            statisticsLogEnable = statisticsLogStr.equalsIgnoreCase("true");
        }
        // 需要开启start方法的标志，默认为true
        String isNeedStartReportStr = conf.getInitParameter("isNeedStartReport");
        if (isNeedStartReportStr != null) {
            // Any value other than "true", ignoring case, disables the start notice.
            if (!isNeedStartReportStr.equalsIgnoreCase("true")) {
                hasReported = true;
            }
        }
        // Set before the first request so the appSrv header and the action have the machine name.
        action.machineName = AppFileterUtil.getMachineName();
        instance = this;
        action.init();
        if (accessLogEnable) {
            if (AppFileterUtil.__appLogPath == null) {
                if (JavaUtil.isWindows()) {
                    AppFileterUtil.__appLogPath = "logs";
                } else {
                    AppFileterUtil.__appLogPath = System.getenv("HOME") + "/logs";
                }
            }
            try {
                logger.info("appLogPath:" + AppFileterUtil.__appLogPath);
                File f = new File(AppFileterUtil.__appLogPath);
                // If the directory does not exist, accessLog stays null and access lines go to the
                // logger.
                if (f.exists()) {
                    accessLog = new DailyLog(AppFileterUtil.__appLogPath + "/access.log");
                    // Marks each startup in the day's file.
                    accessLog.log("new append");

                }
            } catch (Exception ex) {
                logger.error("", ex);
                accessLog = null;
            }
        }
        if (statisticsLogEnable) {
            if (AppFileterUtil.__appLogPath == null) {
                if (JavaUtil.isWindows()) {
                    AppFileterUtil.__appLogPath = "logs";
                } else {
                    AppFileterUtil.__appLogPath = System.getenv("HOME") + "/logs";
                }
            }
            try {
                logger.info("appLogPath:" + AppFileterUtil.__appLogPath);
                File f = new File(AppFileterUtil.__appLogPath);
                if (f.exists()) {
                    statisticsLog = new DailyLog(AppFileterUtil.__appLogPath + "/statistics.log");
                }
            } catch (Exception ex) {
                logger.error("", ex);
                statisticsLog = null;
            }
            // The timer starts even when statisticsLog is null; its dumps are then discarded.
            printDailyAccess();
        }

        // 处理start方法
        if (!hasReported) {
            try {
                String appPath = conf.getServletContext().getRealPath("");
                AppFileterUtil.sendStartNotice(appPath);
            } catch (Exception ex) {
                logger.warn("", ex);
            }
            // Set even when sending failed, so one filter instance makes at most one attempt.
            hasReported = true;
        }
        logger.info("AppFilter.init .... complete ");

    }

    /**
     * Static counter map shared by all filter instances and swapped out by the timer task.
     */
    private static CountHashMap<String> ips = new CountHashMap<String>(10000);

    public void printDailyAccess() {

        // First run 60 s after init, then every 60 s on one background thread.
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                try {
                    // Requests after the swap count into the fresh map while the old map is sorted
                    // and written.
                    CountHashMap<String> ipsTmp = ips;
                    ips = new CountHashMap<String>(10000);
                    Set<Map.Entry<String,Integer>> set = ipsTmp.entrySet();
                    Map.Entry<String,Integer>[] entries = set.toArray(new Map.Entry[set.size()]);
                    // Sorts by count in descending order, e.g. counts 3 and 7 put the 7 entry
                    // first.
                    Arrays.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
                        @Override
                        public int compare(Map.Entry<String, Integer> arg0, Map.Entry<String, Integer> arg1) {
                            Integer key1 = arg0.getValue();
                            Integer key2 = arg1.getValue();
                            return key2.compareTo(key1);
                        }
                    });
                    StringBuilder buf = new StringBuilder();
                    buf.append("=========================\r\n");
                    for (Map.Entry<String, Integer> entry : entries) {
                        buf.append("ip: " + entry.getKey() + ", count: " + entry.getValue() + "\r\n");
                    }
                    if (AppFilter.this.statisticsLog != null) {
                        AppFilter.this.statisticsLog.log(buf.toString());
                    }
                } catch (Exception e) {
                    AppFilter.this.logger.error("PrintDailyAccess error: ", e);
                }
            }
        }, 60, 60, TimeUnit.SECONDS);
    }

    /**
     * Entry point for code without a filter reference; it does nothing when init has not run or
     * when thr is null.
     */
    public static synchronized void recordException(Throwable thr) {
        if (instance != null && thr != null) {
            instance.action.recordException(thr);
        }
    }
}
