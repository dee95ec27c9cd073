/*
 * Bootstraps the application from static state: init locates the home and conf directories, then
 * loads the XML app config, configures log4j, builds the pooled monitor data source, hands it to
 * MonitorServer and starts the alert monitor. Each step reads fields set by the one before it, so
 * the call order inside init matters, and finish stops the alert monitor that init started.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.MonitorServer;
import com.eltevel.monitor.sms.SmsSendDaemon;
import com.eltevel.utils.lang.JavaUtil;
import com.eltevel.utils.lang.PropertyUtil;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * application's Global variable
 */
public class AppGlobal {
	static Logger logger = Logger.getLogger(AppGlobal.class);

	private static String appName = "monitor";
	public static String APP_HOME = null;
	public static String APP_CONF_PATH = null;

	public static DataSource MonitorDBSource;

	// 开发模式
	private static final int RUN_MODE_DEV = 1;
	// 产品环境
	private static final int RUN_MODE_PRODUCT = 2;

	/**
	 * 运行模式, 1 为开发模式 2 为运营模式. 开发模式使用 log4j_dev.properties
	 */
	private static int runMode = RUN_MODE_DEV;

	static String contextName = "";
	static String appHost = "";
	static String appSiteUrl = "";

	static AlertMonitor alertMonitor;
	public static String VelocityTplPath = "web/WEB-INF/tpl";
	public static String superAdminPassword;

	public static GlobalValue globalValue = new GlobalValue();

	private static Properties prop;

	private static SmsSendDaemon smsSendDaemon;

	public static class GlobalValue {
		GlobalValue() {
		}

		public String getAppPath() {
			return APP_HOME;
		}

	}

	public static void info(String info) {
		logger.info(info);
	}

	/**
	 * Reads jdbc.properties from the conf directory and builds the pool from keys prefixed with
	 * appName, e.g. monitor.driver and monitor.jdbc.url.
	 */
	private static void initJDBC() throws PropertyVetoException, IOException {
		Properties prop = new Properties();
		String jdbcPath = APP_CONF_PATH + "/jdbc.properties";
		logger.info("jdbcPath:" + jdbcPath);
		FileInputStream fis = new FileInputStream(jdbcPath);
		prop.load(fis);
		fis.close();
		MonitorDBSource = AppGlobalUtil.createDBSource(prop, appName);
	}

	/**
	 * Loads monitor.xml from the conf directory; getPropString throws on any absent key, so
	 * runMode, superAdminPassword, appHost and contentName must be present.
	 */
	private static void initAppConfig() throws IOException {
		String configFilepath = APP_CONF_PATH + "/" + appName + ".xml";
		System.out.println(configFilepath);
		prop = PropertyUtil.loadXmlFromFile(configFilepath);
		// Only the value dev, in any letter case, selects dev mode; any other value, such as prod,
		// selects product mode.
		String strRunMode = AppGlobalUtil.getPropString(prop, "runMode");
		if (strRunMode.equalsIgnoreCase("dev")) {
			runMode = RUN_MODE_DEV;
		} else {
			runMode = RUN_MODE_PRODUCT;
		}
		superAdminPassword = AppGlobalUtil.getPropString(prop,
				"superAdminPassword");
		appHost = AppGlobalUtil.getPropString(prop, "appHost");
		contextName = AppGlobalUtil.getPropString(prop, "contentName").trim();
		if (contextName.length() == 0) {
			// Appends to appSiteUrl, which starts empty, giving the http scheme, the host, a
			// slash, then the context and a trailing slash; an empty context drops the context
			// segment and leaves the host followed by one slash.
			appSiteUrl += "http://" + appHost + "/";
		} else {
			appSiteUrl += "http://" + appHost + "/" + contextName + "/";
		}

		if ("true"
				.equalsIgnoreCase(AppGlobalUtil
						.getPropString(prop, "isStartSendSmsDaemon"))) {
		}
	}

	/**
	 * Picks log4j_dev.properties when runMode is dev, otherwise log4j.properties, and returns
	 * without configuring log4j if the file is missing; read errors are only printed to stderr.
	 */
	private static void initLog4j() {
		String log4jPath = APP_CONF_PATH + "/log4j.properties";
		String logPath = APP_HOME + "/logs";
		if (runMode == RUN_MODE_DEV) {
			log4jPath = APP_CONF_PATH + "/log4j_dev.properties";
		}
		File f = new File(log4jPath);
		if (!f.exists()) {
			JavaUtil.debugPrint("/conf/log4j.properties File Not Exist. ");
			return;
		}

		JavaUtil.debugPrint(log4jPath);
		try {
			FileInputStream fis = new FileInputStream(f);
			Properties prop = new Properties();
			prop.load(fis);
			Enumeration enuKeys = prop.keys();
			Properties newProp = new Properties();
			while (enuKeys.hasMoreElements()) {
				String key = (String) enuKeys.nextElement();
				String value = prop.getProperty(key);
				// Replaces every ${logpath} placeholder in each value with APP_HOME/logs, so log
				// file locations follow the home directory.
				value = value.replaceAll("\\$\\{logpath\\}", logPath);
				newProp.put(key, value);
			}
			fis.close();
			PropertyConfigurator.configure(newProp);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Throws NullPointerException if called before init has created alertMonitor.
	 */
	public static void finish() {
		alertMonitor.shutdown();
	}

	/**
	 * initialize. if runs in windows, uses WEB/classes
	 * 
	 * @throws IOException
	 * @throws PropertyVetoException
	 */
	public static void init() throws IOException, PropertyVetoException {
		init("web/WEB-INF");
	}

	/**
	 * initialize.
	 * 
	 * 
	 * @throws PropertyVetoException
	 * 
	 * @throws java.io.IOException
	 */
	public static void init(String webInfoPath) throws IOException,
			PropertyVetoException {
		// The MONITOR_HOME environment variable wins when non-empty; otherwise Windows uses the
		// current directory with config under webInfoPath/classes, and other systems use
		// HOME/conf.
		String tmpHome = System.getenv(appName.toUpperCase() + "_HOME");
		if (tmpHome != null && tmpHome.length() > 0) {
			APP_HOME = tmpHome;
			APP_CONF_PATH = APP_HOME + "/conf";
		} else {
			if (JavaUtil.isWindows()) {
				APP_HOME = ".";
				APP_CONF_PATH = webInfoPath + "/classes";
			} else {
				APP_HOME = System.getenv("HOME");
				APP_CONF_PATH = APP_HOME + "/conf";
			}
		}
		JavaUtil.debugPrint("APP_HOME:" + APP_HOME);
		// initAppConfig must precede initLog4j because it sets runMode, and initJDBC must precede
		// MonitorServer.init, which receives the data source it creates.
		initAppConfig();
		initLog4j();
		logger.info("initLog4j complete");

		initJDBC();
		logger.info("initJDBC complete");

		MonitorServer.init(MonitorDBSource);

		alertMonitor = new AlertMonitor();
		alertMonitor.startUp();
	}

	public static Properties getProp() {
		return prop;
	}

}
