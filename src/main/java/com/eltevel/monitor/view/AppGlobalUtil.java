/*
 * Supplies startup helpers: building a c3p0 connection pool from prefixed property keys, strict
 * property lookup, and redirecting System.out and System.err into a log file rotated by day. The
 * output streams opened by initSystemOutFile are kept in static fields so destroySystemOutFile can
 * close them later.
 */
package com.eltevel.monitor.view;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.eltevel.utils.lang.JavaUtil;
import com.eltevel.utils.lang.PropertyUtil;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class AppGlobalUtil {
	private static FileOutputStream outFos;
	private static PrintStream outPrintStream;

	static Logger logger = Logger.getLogger(AppGlobalUtil.class);

	/**
	 * name : 那个数据库,是从prop里面解析得到的.
	 * 
	 * @param prop
	 * @param name
	 * @throws PropertyVetoException
	 */
	public static ComboPooledDataSource createDBSource(Properties prop,
			String name) throws PropertyVetoException {
		// Each key is name plus a suffix, e.g. name monitor reads monitor.jdbc.maxPoolSize; a
		// missing key throws NullPointerException and a non-numeric size throws
		// NumberFormatException.
		ComboPooledDataSource tmpDataSource = new ComboPooledDataSource();
		tmpDataSource.setDriverClass(getPropString(prop, name + ".driver"));
		tmpDataSource.setJdbcUrl(getPropString(prop, name + ".jdbc.url"));
		tmpDataSource.setUser(getPropString(prop, name + ".jdbc.username"));
		tmpDataSource.setPassword(getPropString(prop, name + ".jdbc.password"));
		tmpDataSource.setInitialPoolSize(Integer.parseInt(getPropString(prop,
				name + ".jdbc.initialPoolSize")));
		tmpDataSource.setMinPoolSize(Integer.parseInt(getPropString(prop, name
				+ ".jdbc.minPoolSize")));
		tmpDataSource.setMaxPoolSize(Integer.parseInt(getPropString(prop, name
				+ ".jdbc.maxPoolSize")));
		tmpDataSource.setAcquireIncrement(Integer.parseInt(getPropString(prop,
				name + ".jdbc.acquireIncrement")));
		tmpDataSource.setMaxIdleTime(Integer.parseInt(getPropString(prop, name
				+ ".jdbc.maxIdleTime")));
		tmpDataSource.setCheckoutTimeout(Integer.parseInt(getPropString(prop,
				name + ".jdbc.checkoutTimeout")));

		// 测试
		logger.info("start test dataSource (" + name + ")");
		// Borrows and returns one connection as a smoke test; a failure is only logged, so the
		// pool is still returned to the caller.
		try {
			Connection con = tmpDataSource.getConnection();
			logger.info("con(" + name + "):" + con);
			con.close();
		} catch (Exception ex) {
			logger.error("datasource error " + name, ex);
		}
		logger.info("complete test dataSource -->" + name);
		return tmpDataSource;
	}

	/**
	 * 从jdbc配置文件创建数据源
	 */
	public static ComboPooledDataSource getDataSource(String jdbcConfigPath,
			String name) throws IOException, PropertyVetoException {
		return createDBSource(PropertyUtil.loadFromFile(jdbcConfigPath), name);
	}

	/**
	 * Throws with the key name in the message instead of returning null, so a configuration error
	 * names the absent key.
	 */
	public static String getPropString(Properties prop, String name) {
		String value = prop.getProperty(name);
		if (value == null) {
			throw new NullPointerException(name + " is null");
		}
		return value;
	}

	public static void initSystemOutFile(String outFilepath) throws IOException {
		// 判断文件是不是存在
		// 判断文件是不是今天之前产生的
		// 如果是,就rename为 文件名.yyyy-MM-dd
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		String nowDateStr = sdf.format(now);
		File f = new File(outFilepath);
		// A file last modified on an earlier day is renamed to the path plus a dot and that day's
		// yyyy-MM-dd stamp before the new stream is opened.
		if (f.exists()) {
			long t = f.lastModified();
			Date fileT = new Date();
			fileT.setTime(t);
			String fileDateStr = sdf.format(fileT);
			if (!nowDateStr.equals(fileDateStr)) {
				File renamedFile = new File(outFilepath + "." + fileDateStr);
				f.renameTo(renamedFile);
			}
		}

		// 如果今天已经产生了文件,直接追加
		// 否则重新产生文件.
		outFos = new FileOutputStream(outFilepath, true);
		// The file stream is opened in append mode, so restarts on the same day add to the
		// existing file.
		outPrintStream = new PrintStream(outFos);
		JavaUtil.debugPrint("Global:set System out begin");
		// Both standard streams now share one PrintStream over the same file.
		System.setErr(outPrintStream);
		System.setOut(outPrintStream);
		System.out.println("Global:set System out end");
	}

	public static void destroySystemOutFile() throws IOException {

		// Closes the PrintStream, then the file stream beneath it; an IOException is logged rather
		// than rethrown.
		try {
			if (outPrintStream != null) {
				outPrintStream.close();
			}
			if (outPrintStream != null) {
				outFos.close();
			}
		} catch (IOException e) {
			logger.error("outPs.close", e);
		}
	}
}
