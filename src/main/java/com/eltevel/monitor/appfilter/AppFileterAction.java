/*
 * Serves an internal monitoring endpoint. dataQuery picks a page from the "type" request
 * parameter, answers requests that AppFileterUtil flags as external with 404 (except the header
 * dump), and writes the page as text or HTML. Execution times fed through addPageExecuteTime build
 * up in a 10 s window and a 5 min window, which the data pages report. init starts a background
 * task that samples /proc/stat every 60 s, so dataPage can report CPU use from the difference
 * between two samples. recordException groups throwables by stack trace into hourly maps that
 * exViewPage renders; both methods synchronize on the instance because they share those maps.
 */
package com.eltevel.monitor.appfilter;

import com.eltevel.monitor.StatValue;
import com.eltevel.monitor.TimePeriodStat;
import com.eltevel.utils.lang.JavaUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryManagerMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

public class AppFileterAction {

	private Logger logger = Logger.getLogger(AppFileterAction.class);

	/**
	 * True when the os.name property contains "windows" in any letter case; dataPage then skips
	 * the /proc-based load and CPU lines.
	 */
	private static final boolean IS_WIN = -1 != System.getProperty("os.name")
			.toLowerCase().indexOf("windows");

	/**
	 * Printed as "appSrv" on the run page.
	 */
	String machineName;

	/**
	 * One entry per distinct stack-trace key, holding a hit count, the last hit time, and the
	 * class and message of the most recent throwable with that key.
	 */
	static class ExceptionInfo {
		String exceptionName;
		String exceptionString;
		@Override
		public String toString() {
			// Shows only the count and the last time; exViewPage prints the name and message
			// itself.
			return "times:" + times + " " + lastExTime;
		}
		int times = 0;
		Date lastExTime = null;
	}

	/**
	 * Both maps are keyed by the stack string built in recordException; currentExMap holds the
	 * hour of the last rotation and preExMap the map it replaced.
	 */
	HashMap<String, ExceptionInfo> currentExMap = new HashMap<String, ExceptionInfo>();
	HashMap<String, ExceptionInfo> preExMap = new HashMap<String, ExceptionInfo>();
	/**
	 * Hours since the epoch at the last rotation. It starts at 0, so the first recordException
	 * always rotates and moves the empty map into preExMap.
	 */
	int currentHour = 0;

	/**
	 * Epoch minute when init ran, used by runPage to compute uptime; it stays 0 until init is
	 * called.
	 */
	int startMin = 0;
	/**
	 * Must run once before the CPU figure means anything. It records the start minute, reads the
	 * processor count and schedules getCpuInfo on its own single-thread scheduler, first after 5 s
	 * and then every 60 s.
	 */
	void init() {
		startMin = (int) (System.currentTimeMillis() / 1000 / 60);
		try{
		// If this lookup throws, processors keeps its default of 1.
		processors = ManagementFactory.getOperatingSystemMXBean()
				.getAvailableProcessors();
		}catch(Exception e){
			logger.error(e);
		}
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(
				new Runnable() {

					@Override
					public void run() {
						getCpuInfo();
					}

				}, 5, 60, TimeUnit.SECONDS);
	}

	/**
	 * Both windows receive every value passed to addPageExecuteTime; dataPage shows the latest
	 * complete value of each, and detailDataPage shows all recent ones.
	 */
	TimePeriodStat stat10Sec = new TimePeriodStat("10s", 10, 20);
	TimePeriodStat stat5Min = new TimePeriodStat("5min", 300, 20);

	/**
	 * Dumps the 10 s window's recent data through TreeMap.toString; the request is not read.
	 */
	private String debugPage(HttpServletRequest request) {
		StringBuilder buf = new StringBuilder();
		buf.append("calData <br/>");
		buf.append(stat10Sec.getRecentCounterDatas().toString());
		return buf.toString();
	}

	/**
	 * Filled by getLoadAvgInfo from the first three fields of /proc/loadavg, which are the
	 * kernel's 1, 5 and 15 minute load averages.
	 */
	float load_avg_60s = 0;
	float load_avg_300s = 0;
	float load_avg_1500s = 0;

	/**
	 * Called on every data request. Any failure, such as a missing file, a short line or an
	 * unparsable number, is logged and resets all three values to 0.
	 */
	public void getLoadAvgInfo() {
		File file = new File("/proc/loadavg");
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					file)));
			String load_avg = br.readLine();
			// For example, "0.52 0.40 0.35 1/234 5678" gives 0.52, 0.40 and 0.35.
			String[] loads = load_avg.split(" ");
			load_avg_60s = Float.valueOf(loads[0]);
			load_avg_300s = Float.valueOf(loads[1]);
			load_avg_1500s = Float.valueOf(loads[2]);
		} catch (Exception ex) {
			logger.error("getLoadAvgInfo error: ", ex);
			load_avg_60s = 0;
			load_avg_300s = 0;
			load_avg_1500s = 0;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception ex) {
					logger.error("getLoadAvgInfo error: ", ex);
				}
			}
		}
	}

	/**
	 * currentCpuInfos is the latest percentage; used1 and total1 keep the previous sample's tick
	 * totals, because /proc/stat counters are cumulative since boot.
	 */
	double currentCpuInfos = 0;
	long used1 = 0;
	long total1 = 0;
	int processors = 1;

	/**
	 * The first run compares against zeros, so its value is the average since boot; later runs
	 * cover the last 60 s interval.
	 */
	public void getCpuInfo() {
		File file = new File("/proc/stat");
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					file)));
			// The first line is the aggregate "cpu" line summed over all CPUs.
			String cpuInfo = br.readLine();

			// The split is on single spaces, and the aggregate line starts with "cpu" followed by
			// two spaces, so index 1 is empty and user time sits at index 2.
			String[] cpus = cpuInfo.split(" ");
			long user = Long.parseLong(cpus[2]);
			long nice = Long.parseLong(cpus[3]);
			long sys = Long.parseLong(cpus[4]);
			long idle = Long.parseLong(cpus[5]);
			long iowait = Long.parseLong(cpus[6]);
			long irq = Long.parseLong(cpus[7]);
			long softirq = Long.parseLong(cpus[8]);

			// Busy time is every listed field except idle.
			long used2 = user + nice + sys + iowait + irq + softirq; // cpu使用率计算
			long total2 = used2 + idle;
			// Example: the previous used/total was 1000/5000 and the new one is 1300/5600, with 4
			// processors; 300/600*100*4 = 200, so the value can reach processors*100. If the total
			// has not changed, the double division yields NaN or Infinity rather than throwing.
			currentCpuInfos = ((double) (used2 - used1))
					/ ((double) (total2 - total1)) * 100.0
					* ((double) processors);
			// The baseline is saved only after a successful parse, so after a failed read the next
			// delta spans both intervals.
			used1 = used2;
			total1 = total2;
		} catch (Exception ex) {
			logger.error("getCpuInfo error: ", ex);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception ex) {
					logger.error("getCpuInfo error: ", ex);
				}
			}
		}
	}

	/**
	 * 查询详细数据
	 */
	String detailDataPage() {
		// Writes four lines per time key, with keys in TreeMap order: the 10 s window first, then
		// the 5 min window.
		StringBuilder buf = new StringBuilder();
		TreeMap<String, StatValue> datas = stat10Sec.getRecentCounterDatas();
		for (String timeStr : datas.keySet()) {
			StatValue statValue10s = datas.get(timeStr);
			buf.append(timeStr).append(" avg_speed_10s ")
					.append(statValue10s.getAvg()).append("\r\n");
			buf.append(timeStr).append(" max_speed_10s ")
					.append(statValue10s.getMaxValue()).append("\r\n");
			buf.append(timeStr).append(" min_speed_10s ")
					.append(statValue10s.getMinValue()).append("\r\n");
			buf.append(timeStr).append(" count_10s ")
					.append(statValue10s.getCount()).append("\r\n");
		}
		datas = stat5Min.getRecentCounterDatas();
		for (String timeStr : datas.keySet()) {
			StatValue statValue5min = datas.get(timeStr);
			buf.append(timeStr).append(" avg_speed_300s ")
					.append(statValue5min.getAvg()).append("\r\n");
			buf.append(timeStr).append(" max_speed_300s ")
					.append(statValue5min.getMaxValue()).append("\r\n");
			buf.append(timeStr).append(" min_speed_300s ")
					.append(statValue5min.getMinValue()).append("\r\n");
			buf.append(timeStr).append(" count_300s ")
					.append(statValue5min.getCount()).append("\r\n");
		}
		// This load figure comes from the OperatingSystemMXBean, so unlike dataPage's /proc values
		// it also appears on Windows; it has no trailing line break.
		buf.append("load ").append(ManagementFactory.getOperatingSystemMXBean()
				.getSystemLoadAverage());

		return buf.toString();
	}

	/**
	 * 查询数据
	 */
	String dataPage() {
		// Either window may not have a complete period yet and return null; its four lines are
		// then left out.
		StatValue statValue10s = stat10Sec.getRecentCompleteStatValue();
		StatValue statValue5min = stat5Min.getRecentCompleteStatValue();
		StringBuilder buf = new StringBuilder();
		if (statValue10s != null) {
			buf.append("avg_speed_10s ").append(statValue10s.getAvg())
					.append("\r\n");
			buf.append("max_speed_10s ").append(statValue10s.getMaxValue())
					.append("\r\n");
			buf.append("min_speed_10s ").append(statValue10s.getMinValue())
					.append("\r\n");
			buf.append("count_10s ").append(statValue10s.getCount())
					.append("\r\n");
		}
		if (statValue5min != null) {
			buf.append("avg_speed_300s ").append(statValue5min.getAvg())
					.append("\r\n");
			buf.append("max_speed_300s ").append(statValue5min.getMaxValue())
					.append("\r\n");
			buf.append("min_speed_300s ").append(statValue5min.getMinValue())
					.append("\r\n");
			buf.append("count_300s ").append(statValue5min.getCount())
					.append("\r\n");
		}

		Runtime rt = Runtime.getRuntime();
		// Used heap is total minus free, cut to whole MiB by integer division; for example,
		// 157286400 bytes gives 150.
		long usedMem = 0 + rt.totalMemory() - rt.freeMemory();
		usedMem = usedMem / 1024 / 1024;

		buf.append("jvm_mem ").append(usedMem).append("\r\n");
		// The load is reread on each request, but cpu is the scheduler's last sample, up to 60 s
		// old and still 0 if init never ran.
		if (!IS_WIN) {
			getLoadAvgInfo();
			buf.append("load_avg_60s ").append(load_avg_60s).append("\r\n");
			buf.append("load_avg_300s ").append(load_avg_300s).append("\r\n");
			buf.append("load_avg_1500s ").append(load_avg_1500s).append("\r\n");
			buf.append("cpu ").append(currentCpuInfos).append("\r\n");
		}
		return buf.toString();
	}

	/**
	 * 把所有的head都列出来
	 * 
	 * @param request
	 */
	private String head(HttpServletRequest request) {
		StringBuilder buf = new StringBuilder();

		// Lists each header name once with the value that getHeader returns, so a repeated header
		// shows only one value.
		for (@SuppressWarnings("unchecked")
		Enumeration<String> enu = request.getHeaderNames(); enu
				.hasMoreElements();) {
			String name = enu.nextElement();
			buf.append(name).append(":").append(request.getHeader(name));
			buf.append("\n");
		}

		return buf.toString();
	}

	/**
	 * Only act "all" passes true; null or any other value passes false.
	 */
	String threadPage(String act) {
		boolean isAll = false;
		if ("all".equals(act)) {
			isAll = true;
		}
		return JavaUtil.getAllThreadInfo(isAll);
	}

	/**
	 * 异常信息
	 */
	private synchronized String exViewPage() {
		StringBuilder buf = new StringBuilder();
		buf.append("Exception View <br/>");
		buf.append("<hr>");
		buf.append("<table>");
		// Renders the current hour's table, then the previous hour's table. Each row holds
		// class:message, the stack key, and the count with the last time.
		for (String ex : currentExMap.keySet()) {
			ExceptionInfo info = currentExMap.get(ex);
			buf.append("<tr><td>");
			buf.append(info.exceptionName).append(":");
			buf.append(info.exceptionString).append("<br/>");
			buf.append(ex);
			buf.append("</td><td>");
			buf.append(info);
			buf.append("</td></tr>");
		}
		buf.append("</table>");
		buf.append("<hr>");
		buf.append("<table>");
		for (String ex : preExMap.keySet()) {
			ExceptionInfo info = preExMap.get(ex);
			if (info == null) {
				buf.append("<tr><td>");
				buf.append("").append(":");
				buf.append("").append("<br/>");
				buf.append(ex);
				buf.append("</td><td>");
				buf.append(info);
				buf.append("</td></tr>");
			} else {
				buf.append("<tr><td>");
				buf.append(info.exceptionName).append(":");
				buf.append(info.exceptionString).append("<br/>");
				buf.append(ex);
				buf.append("</td><td>");
				buf.append(info);
				buf.append("</td></tr>");
			}
		}
		buf.append("</table>");
		return buf.toString();
	}

	/**
	 * 运行状态信息
	 */
	private String runPage() {
		StringBuilder buf = new StringBuilder();
		buf.append("<pre>appSrv: ").append(machineName);
		buf.append("\r\n");
		buf.append("has running: ");
		// Uptime in whole minutes is split into days, hours and minutes; for example, 1505 minutes
		// gives 1 day (remainder 65), 1 hour and 5 min.
		int min = (int) (System.currentTimeMillis() / 1000 / 60) - startMin;
		int day = min / (24 * 60);
		min = min % (24 * 60);
		int hour = min / 60;
		min = min % 60;
		buf.append(day).append(" day ").append(hour).append(" hour ")
				.append(min).append(" min ");
		buf.append("<br/>Version ").append(AppFileterUtil.version);
		buf.append("<br/>");
		buf.append(JavaUtil.getState());
		buf.append("<hr>");
		buf.append(JavaUtil.getAllThreadInfo());
		buf.append("</pre>");
		return buf.toString();
	}

	/**
	 * Throws and catches an exception only to log it with its stack trace, then returns the
	 * confirmation text.
	 */
	private String ex_test1() {
		StringBuilder buf = new StringBuilder();
		buf.append("success create Excetion1");
		try {
			throw new Exception("ex_test1");
		} catch (Exception ex) {
			logger.error("", ex);
			return buf.toString();
		}
	}

	private String ex_test2() {
		StringBuilder buf = new StringBuilder();
		buf.append("success create Excetion2");
		try {
			throw new Exception("ex_test2");
		} catch (Exception ex) {
			logger.error("", ex);
			return buf.toString();
		}
	}

	/**
	 * 判断该机器的状态是否工作机
	 * 
	 */
	String alivePage() {
		// With no registered check the reply is "-1"; otherwise the check's own string is returned
		// unchanged, and the time it took is logged.
		if (AppFileterUtil.__aliveAction == null) {
			logger.info("alivePage check:" + AliveAction.UNKNOW);
			return AliveAction.UNKNOW;
		}
		long startT = System.currentTimeMillis();
		String retVal = AppFileterUtil.__aliveAction.isAlive();
		long endT = System.currentTimeMillis();
		long t = endT - startT;
		logger.info("alivePageCheck:" + retVal + " use:" + t);
		return retVal;
	}
	
	//begin----------------------------MXBean info---------------------------------

	public static String infoClassLoadingMXBean() {
		ClassLoadingMXBean bean = ManagementFactory.getClassLoadingMXBean();
		StringBuilder buf = new StringBuilder();
		buf.append("LoadedClassCount:").append(bean.getLoadedClassCount());
		buf.append("\r\nTotalLoadedClassCount:").append(
				bean.getTotalLoadedClassCount());
		buf.append("\r\nUnloadedClassCount:").append(bean.getUnloadedClassCount());
		return buf.toString();
	}
	
	/**
	 * BeanUtils.describe maps each readable property to its string value, and each becomes a
	 * "\r\nname:value" line in the map's iteration order. A getter that throws surfaces as
	 * InvocationTargetException, which dataQuery turns into "run error!".
	 */
	static String getAllBeanValues(Object bean) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		Map map = BeanUtils.describe(bean);
		StringBuilder buf = new StringBuilder();
		for(Object obj : map.keySet()){
			buf.append("\r\n").append(obj).append(":");
			buf.append(map.get(obj));
		}
		return buf.toString();
	}

	public static String infoCompilationMXBean()
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		CompilationMXBean bean = ManagementFactory.getCompilationMXBean();
		return getAllBeanValues(bean);
	}

	public static String infoMemoryManagerMXBean()
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		List<MemoryManagerMXBean> beans = ManagementFactory
				.getMemoryManagerMXBeans();
		StringBuilder buf = new StringBuilder();
		for (MemoryManagerMXBean bean : beans) {
			buf.append("\r\n");
			buf.append(getAllBeanValues(bean));
		}
		return buf.toString();
	}
	
	public static String infoMemoryMXBean()
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		return getAllBeanValues(bean);
	}
	
	private String infoMemoryPoolMXBean() throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		List<MemoryPoolMXBean> beans = ManagementFactory
				.getMemoryPoolMXBeans();
		StringBuilder buf = new StringBuilder();
		for (MemoryPoolMXBean bean : beans) {
			buf.append("\r\n");
			buf.append("PoolName:").append(bean.getName());
			// getUsage is called twice, so Max and Used may come from different moments, and no
			// separator is written between the fields.
			buf.append("Max:").append(bean.getUsage().getMax());
			buf.append("Used:").append(bean.getUsage().getUsed());
		}
		return buf.toString();
	}
	
	private String infoOperatingSystemMXBeann() throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		OperatingSystemMXBean bean = ManagementFactory
				.getOperatingSystemMXBean();
		return getAllBeanValues(bean);
	}
	
	private String infoRuntimeMXBean() throws IllegalAccessException,
	InvocationTargetException, NoSuchMethodException {
		RuntimeMXBean bean = ManagementFactory
				.getRuntimeMXBean();
		return getAllBeanValues(bean);
	}
	
	private String infoThreadMXBean() throws IllegalAccessException,
	InvocationTargetException, NoSuchMethodException {
		ThreadMXBean bean = ManagementFactory
				.getThreadMXBean();
		return getAllBeanValues(bean);
	}
//	---------------------end----------------------------------------

	void dataQuery(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// The header dump is checked before the external-request test, so any caller can get it.
		// Every other type, unknown ones included, requires isFromOutWeb to be false.
		String type = request.getParameter("type");
		try {
			if ("head130506".equals(type)) {
				AppFileterUtil.writeTxtPage(response, head(request));
				return;
			}
			if (AppFileterUtil.isFromOutWeb(request)) {
				// 公网上来的请求,直接拦截
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			if ("debug".equals(type)) {
				AppFileterUtil.writePage(response, debugPage(request));
			} else if ("alive".equals(type)) {
				AppFileterUtil.writePage(response, alivePage());
			} else if ("data".equals(type)) {
				AppFileterUtil.writeTxtPage(response, dataPage());
			} else if ("detail_data".equals(type)) {
				AppFileterUtil.writeTxtPage(response, detailDataPage());
			} else if ("gc".equals(type)) {
				// Only requests a collection; the reply is sent whether or not one happens.
				System.gc();
				AppFileterUtil.writeTxtPage(response, "System.gc() has invoked.");
			} else if ("ex_test1".equals(type)) {
				AppFileterUtil.writeTxtPage(response, ex_test1());
			} else if ("ver".equals(type)) {
				AppFileterUtil.writeTxtPage(response, AppFileterUtil.version);
			} else if ("ex_test2".equals(type)) {
				AppFileterUtil.writeTxtPage(response, ex_test2());
			} else if ("run".equals(type)) {
				AppFileterUtil.writePage(response, runPage());
			} else if ("ex".equals(type)) {
				AppFileterUtil.writePage(response, exViewPage());
			} else if ("thrd".equals(type)) {
				String act = request.getParameter("act");
				AppFileterUtil.writeTxtPage(response, threadPage(act));
			}
			//ClassLoadingMXBean CompilationMXBean MemoryManagerMXBean
			//MemoryMXBean MemoryPoolMXBean OperatingSystemMXBean RuntimeMXBean ThreadMXBean
			else if("ClassLoadingMXBean".equals(type)){
				AppFileterUtil.writeTxtPage(response, infoClassLoadingMXBean());
			}else if("CompilationMXBean".equals(type)){
				AppFileterUtil.writeTxtPage(response, infoCompilationMXBean());
			}else if("MemoryManagerMXBean".equals(type)){
				AppFileterUtil.writeTxtPage(response, infoMemoryManagerMXBean());
			}else if("MemoryMXBean".equals(type)){
				AppFileterUtil.writeTxtPage(response, infoMemoryMXBean());
			}else if("MemoryPoolMXBean".equals(type)){
				AppFileterUtil.writeTxtPage(response, infoMemoryPoolMXBean());
			}else if("OperatingSystemMXBean".equals(type)){
				AppFileterUtil.writeTxtPage(response, infoOperatingSystemMXBeann());
			}else if("RuntimeMXBean".equals(type)){
				AppFileterUtil.writeTxtPage(response, infoRuntimeMXBean());
			}else if("ThreadMXBean".equals(type)){
				AppFileterUtil.writeTxtPage(response, infoThreadMXBean());
			}else {
				// A missing or unrecognised type gets this help page, which lists only some of the
				// accepted types.
				AppFileterUtil.writePage(response,
						"dataQuery <br/>?type=debug  <br/> ?type=data <br/> ?type=ex <br/> ?type=alive<br/>"
								+ " ?type=debug<br/> ?type=gc<br/> ?type=run<br/> ?type=detail_data<br/> ?type=thrd<br/>"
								+ " ?type=ClassLoadingMXBean<br/> ?type=CompilationMXBean");
			}
		} catch (Exception ex) {
			// An exception from any page builder is logged here and answered with the text "run
			// error!".
			logger.error("", ex);
			AppFileterUtil.writeTxtPage(response, "run error!");
		}
	}

	/**
	 * 按调用栈记录异常次数, 每小时把当前记录转为上一小时的记录.
	 * 
	 * @param thr
	 */
	public synchronized void recordException(Throwable thr) {
		if (thr == null) {
			return;
		}
		StackTraceElement[] stEl = thr.getStackTrace();
		StringBuilder buf = new StringBuilder();
		buf.append("sk:").append(stEl.length).append("\n<br/>");
		for (int i = 0; i < stEl.length; i++) {
			buf.append(stEl[i].getClassName()).append("(")
					.append(stEl[i].getLineNumber()).append(")");
			buf.append("\n<br/>");
		}
		// Rotation happens only when the first exception of a new epoch hour arrives. After a
		// quiet spell, currentExMap keeps its older data until the next exception, and preExMap
		// may then describe an hour that is not the one just before.
		int tmpHour = (int) (System.currentTimeMillis() / 1000 / 60 / 60);
		if (currentHour != tmpHour) {
			// 交换
			currentHour = tmpHour;
			preExMap = currentExMap;
			currentExMap = new HashMap<String, ExceptionInfo>();
		}
		String statckInfo = buf.toString();
		ExceptionInfo info = currentExMap.get(statckInfo);
		if (info == null) {
			info = new ExceptionInfo();
			currentExMap.put(statckInfo, info);
		}
		info.times++;
		info.exceptionName = thr.getClass().toString();
		info.exceptionString = thr.getMessage();
		info.lastExTime = new Date();
	}

	/**
	 * Each execution time goes into both windows, and the data pages report these values as the
	 * speed figures.
	 */
	void addPageExecuteTime(int exeTime) {
		stat10Sec.addStatValue(exeTime);
		stat5Min.addStatValue(exeTime);
	}
}
