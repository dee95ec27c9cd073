/*
 * Buffers monitoring data inside a client process and pushes it to a monitor server once per
 * period. Callers add counters, status values and exception logs under the object lock. The
 * heartbeat thread calls sendData, which at each new period index samples JVM data, swaps the
 * current buffers into the sending slots and starts a SendThread. That thread serializes them,
 * with any newly completed time-period statistics, to JSON and posts it. The server time in the
 * reply corrects later period indices.
 */
package com.eltevel.monitor;

import com.eltevel.monitor.sensor.JVMSensor;
import com.eltevel.utils.lang.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 监控数据客户端
 */
public class MonitorClient {

	private static final Logger logger = Logger.getLogger(MonitorClient.class);
	/**
	 * When set, reports go straight to the in-process MonitorServer.server instead of over HTTP,
	 * so MonitorServer.init must have run.
	 */
	static boolean isTestMode = false;

	private String srvUrl;

	/**
	 * Cap on exception records buffered per period; it stays 0 until init copies it, and at 0
	 * every record is dropped.
	 */
	private int maxPeriodExceptionCount;
	private JVMSensor jvmSensor;

	/**
	 * Replaces the statistics list and gives each entry a send marker of -1; a marker holds the
	 * start time of the last completed value sent for that entry.
	 */
	public void setTimePeriodStats(ArrayList<TimePeriodStat> timePeriodStats) {
		this.timePeriodStats = timePeriodStats;
		timePeriodStats_sendStatus = new long[timePeriodStats.size()];
		for (int i = 0; i < timePeriodStats_sendStatus.length; i++) {
			timePeriodStats_sendStatus[i] = -1;
		}
	}

	private ArrayList<TimePeriodStat> timePeriodStats = new ArrayList<TimePeriodStat>();
	long[] timePeriodStats_sendStatus;

	/**
	 * 心跳线程
	 */
	class HeartbeatThread extends Thread {
		MonitorClient client;

		HeartbeatThread(MonitorClient client) {
			this.client = client;
		}

		boolean isRun = true;

		public void shutdown() {
			isRun = false;
			// Interrupting wakes the loop from its sleep so it sees isRun cleared without waiting
			// out the period.
			this.interrupt();
		}

		public void run() {
			int sleepTime = client.monitorPeriod * 1000;
			logger.info("HeartbeatThread.start ... ");
			// Duration of the last sendData call, subtracted from the next sleep to keep
			// heartbeats one period apart. Example: a 180 s period and a 2000 ms send give a
			// 178000 ms sleep.
			long exeTime = 0;
			while (isRun) {
				try {
					logger.info("sleep ... " + sleepTime);

					// 调整心跳
					Thread.sleep(sleepTime - exeTime);
					Date dt = new Date();
					long t1 = dt.getTime();
					client.sendData();
					dt = new Date();
					long t2 = dt.getTime();

					exeTime = t2 - t1;
				} catch (InterruptedException e) {
				}
			}

		}

	}

	/**
	 * Posts the payload as a form field named content, URL-encoded in the given charset; that
	 * encoding yields only ASCII, so writing ISO8859-1 bytes loses nothing. The full body is read
	 * and decoded in the same charset.
	 */
	private String sendRequest(String payload, String encoding) throws IOException {

		URL url = new URL(srvUrl);
		URLConnection conn = url.openConnection();
		HttpURLConnection httpUc = (HttpURLConnection) conn;
		httpUc.setRequestMethod("POST");
		httpUc.setDoOutput(true);
		httpUc.setDoInput(true);

		String content = "content=" + URLEncoder.encode(payload, encoding);
		httpUc.getOutputStream().write(content.getBytes("ISO8859-1"));
		int resCode = httpUc.getResponseCode();
		logger.info("resCode:" + resCode);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		IOUtil.copyStream(httpUc.getInputStream(), baos);
		byte[] data = baos.toByteArray();
		String response = new String(data, encoding);
		return response;
	}

	private int monitorPeriod = 180;

	private String clientSrvName = "test-client";

	/**
	 * 服务器当前时间减去客户端当前时间
	 */
	private long dTime = 4;

	private HeartbeatThread thread = null;

	private long currentTime;

	private HashMap<String, CountData> sendingMonitorData = null;

	private HashMap<String, CountData> currentMonitorData = new HashMap<String, CountData>();

	private ArrayList<ExceptionContentData> sendingExceptionData = null;
	private ArrayList<ExceptionContentData> currentExceptionData = new ArrayList<ExceptionContentData>();

	/**
	 * Period index on the server's clock: local millis plus the offset, taken in seconds, then
	 * divided by the period. Example: 359996 ms local plus the initial offset 4 gives 360 s, which
	 * is index 2 at 180 s.
	 */
	private long calCurrentTime() {
		Date now = new Date();
		return ((now.getTime() + dTime) / 1000) / monitorPeriod;
	}

	/**
	 * The first index uses the default 180 s period because init has not run yet; the JVM sensor
	 * reports into this client.
	 */
	public MonitorClient() {
		currentTime = calCurrentTime();
		jvmSensor = new JVMSensor(this);
	}

	/**
	 * Values are keyed by data name, and every number is sent as a string, which is the form
	 * MonitorServer parses back with Integer.parseInt.
	 */
	private void __sendData() throws Exception {
		JSONObject baseValue = new JSONObject();
		JSONObject values = new JSONObject();

		@SuppressWarnings("rawtypes")
		Iterator ite = sendingMonitorData.keySet().iterator();
		while (ite.hasNext()) {
			String key = (String) ite.next();
			CountData countData = sendingMonitorData.get(key);
			countData.setServer(clientSrvName);
			JSONObject cdValue = new JSONObject();
			cdValue.put("data1", "" + countData.getData1());
			cdValue.put("data2", "" + countData.getData2());
			cdValue.put("data3", "" + countData.getData3());
			cdValue.put("data4", "" + countData.getData4());
			cdValue.put("name", countData.getName());
			cdValue.put("type", "" + countData.getType());
			cdValue.put("server", countData.getServer());
			values.put(key, cdValue);
		}
		// 填充统计值
		for (int i = 0; i < timePeriodStats.size(); i++) {
			StatValue statValue = timePeriodStats.get(i).getRecentCompleteStatValue();

			// A statistic goes out only when its latest completed value has a new start time, so
			// each value is sent once.
			if (statValue != null && statValue.getStartTime() != timePeriodStats_sendStatus[i]) {
				timePeriodStats_sendStatus[i] = statValue.getStartTime();
				JSONObject cdValue = new JSONObject();
				cdValue.put("data1", "" + statValue.getTotalValue());
				cdValue.put("data2", "" + statValue.getCount());

				cdValue.put("data3", "" + statValue.getMaxValue());
				cdValue.put("data4", "" + statValue.getMinValue());
				cdValue.put("name", timePeriodStats.get(i).getName());
				cdValue.put("type", "4");
				cdValue.put("server", clientSrvName);
				values.put(timePeriodStats.get(i).getName(), cdValue);
			}

		}
		baseValue.put("values", values);
		baseValue.put("server", clientSrvName);
		JSONArray exceptions = new JSONArray();
		for (ExceptionContentData exData : sendingExceptionData) {
			JSONObject exValue = new JSONObject();
			exValue.put("name", exData.getName());
			exValue.put("log", exData.getExceptionLog());
			exceptions.add(exValue);
		}
		baseValue.put("exceptions", exceptions);
		String sendStr = baseValue.toString();
		String retStr = null;
		if (isTestMode) {
			retStr = MonitorServer.server.addRunData(sendStr, "innerTest");
		} else {
			retStr = sendRequest(sendStr, "GBK");
		}
		try {
			// A success reply carries the server time in ms, and its difference from the local
			// clock becomes dTime. An error reply, an unknown reply or a failure reading the reply
			// is only logged.
			JSONObject value = (JSONObject) JSONValue.parse(retStr);
			if (value.containsKey("error")) {
				logger.error("error:" + value.get("error"));
			} else if (value.containsKey("success")) {
				long srvTime = Long.parseLong((String) value.get("time"));
				Date now = new Date();
				dTime = srvTime - now.getTime();
			} else {
				logger.error("retStr:" + retStr);
			}
		} catch (Exception ex) {
			logger.error("sendData return data", ex);
		}
	}

	/**
	 * Should run before startUp, because the heartbeat reads monitorPeriod only once, when it
	 * starts.
	 */
	public void init(MonitorClientConfig config) {
		this.monitorPeriod = config.getMonitorPeriod();
		this.clientSrvName = config.getClientSrvName();
		this.srvUrl = config.getSrvUrl();
		this.maxPeriodExceptionCount = config.getMaxPeriodExceptionCount();
	}

	/**
	 * 计数
	 * 
	 * @param name
	 */
	public synchronized void countProcessCount(String name) {
		// Counters live under the process prefix plus the name, so 'login' becomes 'pro.login'.
		// The first call creates an add-type entry, and each call adds one to data1.
		String gName = MonitorConstants.NAME_PROCESS_COUNT + name;
		CountData data = currentMonitorData.get(gName);
		if (data == null) {
			data = new CountData();
			data.setName(gName);
			data.setType(MonitorConstants.TYPE_COUNT_ADD);
			currentMonitorData.put(gName, data);

		}
		data.data1++;

	}

	/**
	 * 记录状态数据
	 * 
	 * @param name
	 * @param value
	 */
	public synchronized void recordStatusData(String name, int value) {
		// Each call replaces the earlier entry, so only the last value in a period is sent.
		CountData data = new CountData();
		data.setName(name);
		data.setType(MonitorConstants.TYPE_COUNT_SINGLE);
		data.data1 = value;
		currentMonitorData.put(name, data);
	}

	/**
	 * 添加异常数据
	 * 
	 * @param name
	 */
	public synchronized void addExceptionData(String name, String content) {
		// Once the cap is reached, further records are discarded until the next buffer swap.
		if (this.currentExceptionData.size() >= maxPeriodExceptionCount) {
			logger.error("current ExceptionData Buf is full *******||***** ");
			return;
		}
		// 限制长度
		String tmpName = name;
		// Null becomes empty text, and longer text is cut to the stored limits: 50 characters for
		// the name and 1000 for the log.
		if (tmpName == null) {
			tmpName = "";
		} else if (tmpName.length() > MonitorConstant.MAX_EXCEPTION_NAME_SIZE) {
			tmpName = tmpName.substring(0, MonitorConstant.MAX_EXCEPTION_NAME_SIZE);
		}
		// 限制长度
		String tmpContent = content;
		if (tmpContent == null) {
			tmpContent = "";
		} else if (tmpContent.length() > MonitorConstant.MAX_EXCEPTION_LOG_SIZE) {
			tmpContent = tmpContent.substring(0, MonitorConstant.MAX_EXCEPTION_LOG_SIZE);
		}

		ExceptionContentData exceptionData = new ExceptionContentData();
		exceptionData.setName(tmpName);
		exceptionData.setExceptionLog(tmpContent);
		currentExceptionData.add(exceptionData);

	}

	/**
	 * 添加缓存命中情况的统计
	 * 
	 * @param name
	 *            统计的名字
	 * @param isSuccess
	 */
	public synchronized void countCacheCount(String name, boolean isSuccess) {
		// data2 counts lookups and data1 counts hits, so 3 hits in 4 calls leave data1 at 3 and
		// data2 at 4, a 75% rate.
		String gName = MonitorConstants.NAME_CACHE_RATE + name;
		CountData data = currentMonitorData.get(gName);
		if (data == null) {
			data = new CountData();
			data.setName(gName);
			data.setType(MonitorConstants.TYPE_CACHE_RATE);
			currentMonitorData.put(gName, data);
		}
		data.data2++;
		if (isSuccess) {
			data.data1++;
		}

	}

	/**
	 * 发送数据的线程
	 */
	class SendThread extends Thread {
		/**
		 * A failed send is only logged; the swapped counters are dropped either way, with no
		 * retry.
		 */
		public void run() {
			try {
				__sendData();
			} catch (SocketException skEx) {
				logger.error("MonitorClient.SendThread SocketException");
			} catch (Exception e) {
				logger.error("sendData srvUrl:" + srvUrl, e);
			}
			// 发送完成后释放数据
			sendingMonitorData = null;

		}
	}

	boolean isFirst = true;

	/**
	 * 发送监控数据
	 */
	private synchronized void sendData() {

		logger.info("heartBeat....");
		// 切换时挖点通用数据
		long tmpCurrentTime = calCurrentTime();
		// Work happens only on the first call in a new period; further heartbeats or flush calls
		// within that period do nothing.
		if (tmpCurrentTime != this.currentTime) {
			this.currentTime = tmpCurrentTime;

			// 每次监控周期，都采样jvm的运行数据
			jvmSensor.actSensor();

			// 切换数据区
			this.sendingMonitorData = currentMonitorData;
			this.currentMonitorData = new HashMap<String, CountData>();
			this.sendingExceptionData = this.currentExceptionData;
			this.currentExceptionData = new ArrayList<ExceptionContentData>();

			// 如果有数据，发送数据
			if (this.sendingMonitorData.size() > 0) {
				logger.info("sendData size:" + this.sendingMonitorData.size());
				SendThread t = new SendThread();
				t.start();
			} else {
				if (isFirst) { // 每次启动之后，总是发送一次数据
					logger.info("first time  sendData");
					isFirst = false;
					SendThread t = new SendThread();
					t.start();

				}

			}
		}

	}

	/**
	 * 将统计数据推送到服务器
	 */
	public synchronized void flush() {
		// Takes effect only after the period index has changed; otherwise nothing is sent.
		sendData();

	}

	/**
	 * 启动Client
	 */
	public void startUp() {
		if (thread == null) {
			thread = new HeartbeatThread(this);
			thread.start();
		}
	}

	/**
	 * 终止
	 */
	public void shutdown() {
		if (thread == null) {
			throw new IllegalStateException("not invoke MonitorClient.startHeartbeat ");
		}
		thread.shutdown();
	}

}
