/*
 * Static helpers shared by the monitoring filter. They build a machine identity from environment
 * variables or the local host, find the service port from a marker file in the home directory, and
 * write GBK-encoded responses. They also tell apart requests that arrive through the outside web
 * and send a start notice to a monitoring server over HTTP. The package-visible statics
 * __appLogPath and __aliveAction are filled through setters, and AppFilter.init also assigns a
 * default log path directly when none was set.
 */
package com.eltevel.monitor.appfilter;

import com.eltevel.utils.lang.HttpClient;
import com.eltevel.utils.lang.JavaUtil;
import com.eltevel.utils.lang.TudouUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AppFileterUtil {

    public static String version = "2.0";

    private static final Logger   logger      = Logger.getLogger(AppFileterUtil.class);
    /**
     * Directory that holds access.log and statistics.log; when still null at filter init,
     * AppFilter sets it to "logs" on Windows or $HOME/logs elsewhere.
     */
    static String                 __appLogPath;
    /**
     * Filled by AppFilter.init when its AliveAction.class init parameter names a loadable class.
     */
    static AliveAction            __aliveAction = null;

    private static final String   testEnvUrl  = "http://10.5.22.144:7080";
    private static final String   wwwEnvUrl   = "http://monitor-center.example:9080";

    /**
     * Precedence is the monitor.srvUrl system property first, then the test-environment constant,
     * then the production constant.
     */
    private static String getMonitorSrvUrl() {
        // 设置了 monitor.srvUrl 时, 通知发到它指定的监控服务器
        String srvUrl = System.getProperty("monitor.srvUrl");
        if (srvUrl != null) {
            return srvUrl;
        }
        if (TudouUtil.isTestEnv()) {
            return testEnvUrl;
        } else {
            return wwwEnvUrl;
        }
    }

    /**
     * Each environment pair is used only when both values are present, e.g. HOSTNAME=web1 and
     * USER=app give "web1-app"; Windows variables come next, then local host name plus address,
     * and "unkown" only when the host lookup fails.
     */
    public static String getMachineName() {
        StringBuilder buf = new StringBuilder();
        String hostName = System.getenv("HOSTNAME");
        String user = System.getenv("USER");
        if (hostName != null && user != null) {
            buf.append(hostName).append("-").append(user);
            return buf.toString();
        }

        hostName = System.getenv("COMPUTERNAME");
        user = System.getenv("USERNAME");
        if (hostName != null && user != null) {
            buf.append(hostName).append("-").append(user);
            return buf.toString();
        }
        try {
            InetAddress localhost = InetAddress.getLocalHost();
            buf.append(localhost.getHostName()).append("-").append(localhost.getHostAddress());
            return buf.toString();
        } catch (UnknownHostException ex) {}

        return "unkown";
    }

    /**
     * Looks for a regular file named like port_<n>.txt in $HOME, e.g. port_8081.txt gives
     * substring(5, index of ".txt") = "8081"; 8080 stays when none match, the last match in
     * listing order wins, and a non-numeric middle throws NumberFormatException to the caller.
     */
    static int getServicePort() {
        int port = 8080;
        String home = System.getenv("HOME");

        File homeFile = new File(home);
        File[] files = homeFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String name = file.getName();
                    if (name.startsWith("port_") && name.endsWith(".txt")) {
                        int index1 = name.indexOf("port_");
                        int index2 = name.indexOf(".txt");
                        if (index1 >= 0 && index2 >= 0) {
                            String strPort = name.substring(index1 + 5, index2);
                            logger.info("strPort:" + strPort);
                            port = Integer.parseInt(strPort);
                        }
                    }
                }
            }
        }
        return port;
    }

    /**
     * Encoding is set before getWriter because the servlet writer's charset is fixed once the
     * writer is obtained.
     */
    public static void writePage(HttpServletResponse response, String data) throws IOException {
        response.setCharacterEncoding("GBK");
        response.setContentType("text/html;charset=GBK");
        response.getWriter().write(data);
    }

    /**
     * Builds server as host:port[/app] and logName as LOGNAME[-app], e.g. appPath
     * ".../webapps/shop" on port 8080 gives server "web1:8080/shop" and logName "<LOGNAME>-shop",
     * then issues one GET through HttpClient.get(1000).
     */
    public static void sendStartNotice(String appPath) throws IOException {
        if (JavaUtil.isWindows()) {
            // windows 本机开发环境就无需发start通知
            return;
        }

        // With no '/', index is -1 and substring(0) keeps the whole path; "ROOT" maps to an empty
        // app name so no suffix is added.
        int index = appPath.lastIndexOf('/');
        String appName = "";
        try {
            String tmpAppName = appPath.substring(index + 1);
            logger.info("tmpAppName:" + tmpAppName);
            if (!tmpAppName.equals("ROOT")) {
                appName = tmpAppName;
            }
        } catch (Exception ex) {
            logger.warn("", ex);
        }
        int port = getServicePort();
        String hostName = System.getenv("HOSTNAME");
        // In the test environment the local IP address replaces HOSTNAME so the monitor can reach
        // the server directly.
        if (TudouUtil.isTestEnv()) {
            // 测试环境用IP
            try {
                hostName = java.net.InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException nhe) {
                logger.warn("", nhe);
            }
        }
        String loginName = System.getenv("LOGNAME");
        String server = hostName + ":" + port;

        StringBuilder tmpBuf = new StringBuilder();
        tmpBuf.append(getMonitorSrvUrl());
        if (appName.length() > 0) {
            server = server + "/" + appName;
            loginName = loginName + "-" + appName;
        }
        tmpBuf.append("/monitor.jsp?act=start&server=").append(server);
        tmpBuf.append("&logName=").append(loginName);
        String url = tmpBuf.toString();

        HttpClient hc = new HttpClient();
        hc.setUrl(url);
        hc.get(1000);

    }

    public static void writeTxtPage(HttpServletResponse response, String data) throws IOException {
        response.setCharacterEncoding("GBK");
        response.setContentType("text/plain;charset=GBK");
        response.getWriter().write(data);
    }

    /**
     * True only when a client_ip header is present and the intranet domain suffix is not found in
     * the host header after position 0.
     */
    public static boolean isFromOutWeb(HttpServletRequest request) {
        if (request.getHeader("client_ip") != null) {
            String host = request.getHeader("host");
            if (!(host.indexOf(".hgh.intranet.example") > 0)) {
                return true;
            }
        }
        return false;
    }

    public static void setAliveAction(AliveAction aliveAction) {
        __aliveAction = aliveAction;
    }

    public static void setAppLogPath(String appLogPath) {
        __appLogPath = appLogPath;
    }
}
