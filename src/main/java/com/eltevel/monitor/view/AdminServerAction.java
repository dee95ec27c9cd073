/*
 * Builds the model maps for a monitoring server's admin JSP pages. Each public static method takes
 * raw request parameters as strings, parses them and re-decodes them where needed, then calls the
 * DAO classes to read or change server info, server groups, alert rules, alert records, exception
 * records and run data. It returns a HashMap that the page renders. Write actions put a message,
 * and most also put a backurl, into that map. A static run-data total is cached until a delete
 * resets it, and the chart and group pages fold many run-data rows into aggregates whose rules
 * depend on each row's type.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.MonitorClient;
import com.eltevel.monitor.MonitorClientConfig;
import com.eltevel.monitor.MonitorDAO;
import com.eltevel.monitor.view.model.Alert;
import com.eltevel.monitor.view.model.AlertData;
import com.eltevel.monitor.view.model.DayRunDataCount;
import com.eltevel.monitor.view.model.ExceptionData;
import com.eltevel.monitor.view.model.RunData;
import com.eltevel.monitor.view.model.ServerGroup;
import com.eltevel.monitor.view.model.ServerInfo;
import com.eltevel.monitor.view.model.ServerRunDataCount;
import com.eltevel.utils.web.ListPage;
import com.eltevel.utils.web.ListPageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;

public class AdminServerAction{

	/**
	 * Logger shared by every method here; only testSendJVMData writes to it.
	 */
	private static Logger logger = Logger.getLogger(AdminServerAction.class);
	
	/**
	 * FastDateFormat is thread-safe, so one static instance can format alert times for concurrent
	 * requests without a lock.
	 */
	static FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Read-only listing: every ServerInfo row goes to the page under "serverInfos".
	 */
	public static HashMap<Object,Object> getListServsersPageData(){
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		ArrayList<ServerInfo> serverInfos = ServerInfoDAO.getAllServerInfo();
		data.put("serverInfos", serverInfos);
		return data;
	}
	
	/**
	 * The container has decoded these parameters as ISO-8859-1, so taking those bytes back and
	 * reading them as UTF-8 recovers multi-byte text such as Chinese names. Both arguments must be
	 * non-null or getBytes throws before anything is saved.
	 */
	public static HashMap<Object,Object> addServer(String name,String decription) throws UnsupportedEncodingException{
		name = new String(name.getBytes("ISO-8859-1"),"UTF-8");
		decription = new String(decription.getBytes("ISO-8859-1"),"UTF-8");
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		ServerInfoDAO.addServerInfo(name, decription);
		data.put("message", "添加成功");
		return data;
	}
	
	/**
	 * A non-numeric id throws NumberFormatException before the DAO is called, so nothing is
	 * deleted.
	 */
	public static HashMap<Object, Object> delServer(String id) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		ServerInfoDAO.delServerInfo(Integer.parseInt(id));
		data.put("message", "删除成功");
		return data;
	}
	
	/**
	 * Uses the same ISO-8859-1 to UTF-8 re-decode as addServer, applied before the id is parsed. A
	 * bad id therefore fails only after the strings are converted, and still before any write.
	 */
	public static HashMap<Object,Object> doModifyServer(String id,String name,String decription) throws UnsupportedEncodingException{
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		name = new String(name.getBytes("ISO-8859-1"),"UTF-8");
		decription = new String(decription.getBytes("ISO-8859-1"),"UTF-8");
		ServerInfoDAO.modifyServerInfo(Integer.parseInt(id), name, decription);
		data.put("message", "修改成功");
		return data;
	}
	
	/**
	 * Loads one server so the edit form can be pre-filled; the submitted form is then handled by
	 * doModifyServer.
	 */
	public static HashMap<Object,Object> modifyServer(String id) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		ServerInfo serverInfo = ServerInfoDAO.getServerInfo(Integer.parseInt(id));
		data.put("serverInfo",serverInfo);
		return data;
	}
	
	public static HashMap<Object,Object> testSendSingleData(String name,String value){
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		return data;
	}
	
	/**
	 * The single JVM-data client for this process. While it is non-null, testSendJVMData treats
	 * sending as already started.
	 */
	static MonitorClient jvmDataClient;

	/**
	 * The method is synchronized so that two simultaneous first calls cannot each create and start
	 * a client. The client is pointed at this site's own monitor.jsp, so the server reports data
	 * about itself. Nothing shown clears jvmDataClient, so every later call returns an empty map
	 * without starting anything.
	 */
	public static synchronized HashMap<Object,Object> testSendJVMData(){
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		if(jvmDataClient != null){//已经在发送
			return data;
		}
		MonitorClientConfig config = new MonitorClientConfig();
		config.setClientSrvName("MontorServer");
		config.setSrvUrl(AppGlobal.appSiteUrl+"monitor.jsp");
		config.setMonitorPeriod(3);
		logger.info(AppGlobal.appSiteUrl);
		jvmDataClient = new MonitorClient();
		jvmDataClient.init(config);
		jvmDataClient.startUp();
		return data;
	}

	/**
	 * Cached total run-data row count, where -1 means stale. Deleting run data resets it to -1,
	 * and getMonitorCurrentPageData always overwrites it with a fresh count.
	 */
	static int totalMonitorDataCount = -1;
	
	
	/**
	 * The total row count is read from the DAO only when the cache is stale. The per-day counts
	 * for up to 200 recent days are read on every call.
	 */
	public static HashMap<Object,Object> getMonitorDataHomePageData(){
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		if(totalMonitorDataCount < 0){
			totalMonitorDataCount = MonitorRunDataDAO.getRunDataCount();
		}
		data.put("totalMonitorDataCount", totalMonitorDataCount);
		ArrayList<DayRunDataCount> dayRunDataCounts = MonitorRunDataDAO.getRecentDay(200);
		data.put("dayRunDataCounts", dayRunDataCounts);
		return data;
	}
	
	
	/**
	 * A null page becomes 0 and is passed to ListPage, which supplies the page number used for the
	 * offset. With a current page number of 3, the offset is (3-1)*100 = 200, so rows 200 to 299
	 * are read. A null server means all servers, both for the count and for the rows. A non-null
	 * server is also put into the pager links.
	 */
	public static HashMap<Object,Object> getListExceptionDataPageData(String server,String page){
		int PageSize = 100;
		int intPage = 0;
		if(page != null){
			intPage = Integer.parseInt(page);
		}
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		//获得总条数
		int totalCount = 0;
		if(server != null){
			totalCount = ExceptionDataDAO.getTotalCount(server);
		}else{
			totalCount = ExceptionDataDAO.getTotalCount();
		}
		ListPage listPage = new ListPage(totalCount,intPage,PageSize);
		data.put("currentPage", listPage.getThisPageNumber());
		//生成翻页条
		String prefixUrl ="admin_exception_data.jsp?page=";
		if(server != null){
			// The server filter is URL-encoded into the link prefix so that every page link keeps
			// the same filter. ListPageUtil then appends the page number to this prefix.
			prefixUrl ="admin_exception_data.jsp?server="+encodeParam(server)+"&page=";
		}
		String pagebarHtml = ListPageUtil.genSimpleListPageBarHtml(listPage, prefixUrl);		
		data.put("pagebarHtml", pagebarHtml);
		ArrayList<ExceptionData> datas = null;
		if(server != null){
			datas = ExceptionDataDAO.getExceptionDatas(server,(listPage.getThisPageNumber() - 1)*PageSize, PageSize);
		}else{
			datas = ExceptionDataDAO.getExceptionDatas((listPage.getThisPageNumber() - 1)*PageSize, PageSize);
		}
		data.put("totalCount", totalCount);
		data.put("exceptions",datas);
		return data;
	}

	/**
	 * Marks one alert record as handled by setting its status to the DEALED constant. That is the
	 * status getAlertDataListPageData later shows as handled.
	 */
	public static HashMap<Object,Object> getAlertDataSetDealedPageData(String id) {
		int intId = Integer.parseInt(id);
		HashMap<Object,Object> pageData = new HashMap<Object,Object>();
		AlertDataDAO.setAlertDataStatus(intId, AppConstant.ALERT_DATA_TYPE_DEALED);
		pageData.put("message", "设置成功");
		pageData.put("backurl", "admin_alert_data.jsp");
		return pageData;
	}
	
	/**
	 * The single day and the array of days are merged into one list. A day given both ways is
	 * therefore deleted twice. Every value is parsed before the loop runs, so one bad number
	 * aborts the call before anything is deleted. An unknown type deletes nothing but still
	 * reports success.
	 */
	public static HashMap<Object,Object> getDataManDelPageData(String type,String day,String[] days){
		HashMap<Object,Object> pageData = new HashMap<Object,Object>();
		ArrayList<Integer> intDays = new ArrayList<Integer>();
		if(day != null){
			intDays.add(Integer.parseInt(day));
		}
		if(days != null){
			for (int i = 0; i < days.length; i++) {
				intDays.add(Integer.parseInt(days[i]));
			}
		}
		for (int intDay : intDays) {
			if("exception".equals(type)){
				ExceptionDataDAO.delDataByDay(intDay);
			}else if("rundata".equals(type)){
				AlertMointorDAO.delRunDataByDay(intDay);	
				// Deleting run data changes the total row count, so the cache is marked stale and
				// the next page that needs the count reads it again.
				totalMonitorDataCount = -1;
			}else if("alertdata".equals(type)){
				// Alert-record deletes run only for day values of 1 or more; zero and negative
				// values are skipped without any error.
				if(intDay >= 1){
					AlertDataDAO.delAllAlertDataByDay(intDay);
				}
			}
		}
		pageData.put("message", "删除成功");
		pageData.put("backurl", "admin_data_man.jsp");	
		return pageData;
	}

	
	/**
	 * 获取数据统计页面数据
	 * @return
	 */
	public static HashMap<Object,Object> getDataManStatPageData(){
		HashMap<Object,Object> pageData = new HashMap<Object,Object>();
		Date now = new Date();
		// This local format shadows the static sdf field and yields a compact year-month-day
		// string for "today". The page can compare that string with the day keys of the table
		// statistics.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		pageData.put("today", sdf.format(now));
		//服务器运行数据
		TreeMap<String,Integer> tmpRunDatas = AlertMointorDAO.getRunDataTableStat();
		ArrayList<HashMap<String, String>> runDatas = new ArrayList<HashMap<String,String>>();
		// TreeMap iterates its keys in ascending string order, so the rows come out sorted by day.
		// The count is turned into a string because the row map holds only strings.
		for(String day : tmpRunDatas.keySet()){
			HashMap<String, String> runData = new HashMap<String, String>();
			runData.put("day", day);
			runData.put("count", tmpRunDatas.get(day)+"");
			runDatas.add(runData);
		}
		TreeMap<String,Integer> tmpExceptionDatas = ExceptionDataDAO.getTableStat();
		ArrayList<HashMap<String, String>> exceptionDatas = new ArrayList<HashMap<String,String>>();
		for(String day : tmpExceptionDatas.keySet()){
			HashMap<String, String> exceptionData = new HashMap<String, String>();
			exceptionData.put("day", day);
			exceptionData.put("count", tmpExceptionDatas.get(day)+"");
			exceptionDatas.add(exceptionData);
		}
		pageData.put("runDatas",runDatas);
		pageData.put("exceptionDatas",exceptionDatas);
		pageData.put("alertDataCount",AlertDataDAO.getAlertDataCount());
		return pageData;
	}
	
	/**
	 * Only the first 100 alert records, from offset 0, are read; there is no paging here. Each
	 * record is wrapped with a formatted time and a status label. Any status other than DEALED or
	 * SENDING shows as not handled.
	 */
	public static HashMap<Object,Object> getAlertDataListPageData(){
		int PageSize = 100;
		HashMap<Object,Object> pageData = new HashMap<Object,Object>();
		ArrayList<AlertData> datas = AlertDataDAO.getAlertDatas(0, PageSize);
		ArrayList<HashMap<Object,Object>> tmpDatas = new ArrayList<HashMap<Object,Object> >();
		for (AlertData data : datas) {
			HashMap<Object,Object> tmpData = new HashMap<Object, Object>();
			tmpData.put("alertData", data);
			tmpData.put("alertTime", sdf.format(data.getAlertTime()));
			if(data.getStatus() == AppConstant.ALERT_DATA_TYPE_DEALED){
				tmpData.put("statusString","已经处理");
			}else if(data.getStatus() == AppConstant.ALERT_DATA_TYPE_SENDING){
				tmpData.put("statusString","已近发送");
			}else{
				tmpData.put("statusString","没有处理");
			}
			tmpDatas.add(tmpData);
		}
		pageData.put("datas",tmpDatas);
		return pageData;
	}

	/**
	 * Removes one alert rule by id and sends the user back to the alert list.
	 */
	public static HashMap<Object,Object> getDelAlertPageData(String id){
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		int intId = Integer.parseInt(id);
		AlertMointorDAO.delAlert(intId);	
		data.put("message", "删除成功");
		data.put("backurl", "admin_alert.jsp");		
		return data;
	}
	
	/**
	 * A negative id from getServerIdByName means no server has that name. In that case only
	 * errorMessage is set, so the add-alert form gets no server fields.
	 */
	public static HashMap<Object,Object> getAddAlertPageData(String server, String name) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		int serverId = ServerInfoDAO.getServerIdByName(server);
		if(serverId < 0){
			data.put("errorMessage","服务器没有定义");
		}else{
			data.put("serverName",server);
			data.put("serverId",serverId);
			data.put("name", name);
		}
		return data;
	}

	/**
	 * Each alert rule is paired with a server name, which is looked up in the in-memory
	 * alertMonitor rather than in the database, and with a text label for its monitor type.
	 */
	public static HashMap<Object,Object> getAllAlertPageData(){
		HashMap<Object,Object> data = new HashMap<Object,Object>();		
		ArrayList<Alert> alerts = AlertMointorDAO.getAllAlert();
		ArrayList<HashMap<Object,Object>> tmpAlerts = new ArrayList<HashMap<Object,Object>>();
		for (Alert alert : alerts) {
			String serverName = AppGlobal.alertMonitor.getServerNameById(alert.getServerId());
			HashMap<Object,Object> tmpAlert = new HashMap<Object, Object>();
			tmpAlert.put("serverName", serverName);
			tmpAlert.put("alert", alert);
			String alertString = AppConstant.getAlertString(alert.getMonitorType());
			tmpAlert.put("alertString", alertString);
			tmpAlerts.add(tmpAlert);
		}
		data.put("alerts",tmpAlerts);
		return data;
	}
	
	/**
	 * Reuses the full alert list model and adds the one alert being edited, so the edit page can
	 * show both.
	 */
	public static HashMap<Object,Object> getModifyAlertPageData(String id){
		int intId = Integer.parseInt(id);
		HashMap<Object,Object> data = getAllAlertPageData();
		Alert alert = AlertMointorDAO.getAlert(intId);
		data.put("alert",alert);
		return data;
	}
	
	/**
	 * The delete runs before the result map is built, so a bad id or a DAO failure throws before
	 * any message is produced.
	 */
	public static HashMap<Object,Object> getServerGroupDelPageData(String id){
		ServerGroupDAO.delServerGroup(Integer.parseInt(id));
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("message", "删除成功");
		data.put("backurl", "admin_srv_group.jsp");		
		return data;
	}
	
	/**
	 * 把数据加到临时数据中
	 * @param tmpPeriodRunData 临时数据
	 * @param runData 要加到临时数据用的数据
	 * @param type 数据类型
	 */
	private static void addRunData(RunData tmpPeriodRunData, RunData runData,int type){
		// Type 4 sums data1 and data2 and keeps the maximum data3 and the minimum data4. Type 3
		// sums data1 and data2. Type 2 sums data1 and counts the rows in data2, so the caller can
		// divide later. Any other type sums data1 only. For example, type 2 rows with data1 of 10,
		// 20 and 30, seeded with a count of 1, end at data1=60 and data2=3.
		if(4 == type){
			tmpPeriodRunData.setData1(runData.getData1() + tmpPeriodRunData.getData1());
			tmpPeriodRunData.setData2(runData.getData2() + tmpPeriodRunData.getData2());
			if(runData.getData3() > tmpPeriodRunData.getData3()){
				tmpPeriodRunData.setData3(runData.getData3());
			}
			if(runData.getData4() < tmpPeriodRunData.getData4()){
				tmpPeriodRunData.setData4(runData.getData4());
			}			
		}else if(3 == type){
			tmpPeriodRunData.setData1(runData.getData1() + tmpPeriodRunData.getData1());
			tmpPeriodRunData.setData2(runData.getData2() + tmpPeriodRunData.getData2());
		}else if(2 == type){
			tmpPeriodRunData.setData1(runData.getData1() + tmpPeriodRunData.getData1());
			tmpPeriodRunData.setData2(tmpPeriodRunData.getData2() + 1);
		}else{
			tmpPeriodRunData.setData1(runData.getData1() + tmpPeriodRunData.getData1());
		}
	}

	/**
	 * 
	 * @param server 服务器名称
	 * @param name 数据名称
	 * @param min 取几分钟前数据
	 * @param groupId 服务器组ID
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws ParseException
	 */
	public static HashMap<Object,Object> getServerGroupSrvDataPageData(String server,String name,String min,String groupId) throws UnsupportedEncodingException, ParseException{
		// Both names are re-decoded from ISO-8859-1 to UTF-8 and must be non-null. min defaults to
		// 5 and is passed to the DAO together with a cap of 50000 rows.
		server = new String(server.getBytes("ISO-8859-1"),"UTF-8");
		name = new String(name.getBytes("ISO-8859-1"),"UTF-8");
		int intMin = 5;
		if(min != null){
			intMin = Integer.parseInt(min);
		}
		HashMap<Object,Object> data = new HashMap<Object,Object>();		
		data.put("min",intMin);
		data.put("server",server);
		data.put("name",name);
		data.put("gid",groupId);
		//构造下面这种格式的一个字符串
		//type(数据类型)a startTime_1a 13 a 14 a 15_2a 15 a 13 a 14_…
		ArrayList<RunData> rundatas = MonitorRunDataDAO.getServerRecentRunData(server,name,intMin,50000);
		StringBuffer dataParamBuf = new StringBuffer();
		int type = 1;
		long startTime = 0;
		// An empty result leaves type at 1 and produces an empty picDataParam. Otherwise the
		// header is the first row's type followed by "a" and that row's time in epoch seconds.
		// Every point's time is then written as an offset from that header time.
		if(rundatas.size() > 0 ){
			//当前数据
			data.put("runData", rundatas.get(0));
			data.put("rundatas", rundatas);
			type = rundatas.get(0).getType();
			dataParamBuf.append(rundatas.get(0).getType());
			startTime = rundatas.get(0).getDate().getTime()/1000;
			dataParamBuf.append("a").append(startTime);
		}
		//画图时,主要看下趋势,不必把所有数据都画在图上
		//所以把数据稀疏掉,每 dividePeriod 条数据合成一个点,约取100个点
		int dividePeriod =  rundatas.size()/100;
		RunData tmpPeriodRunData = null;
		for (int i = 0; i < rundatas.size(); i++) {
			RunData runData = rundatas.get(i); 
			// Each raw point is written as "_" followed by the time offset and the four data
			// values, all joined with "a".
			if(dividePeriod <= 1){//数据量太少
				dataParamBuf.append("_");
				dataParamBuf.append((runData.getDate().getTime()/1000)-startTime).append("a");
				dataParamBuf.append(runData.getData1()).append("a");
				dataParamBuf.append(runData.getData2()).append("a");
				dataParamBuf.append(runData.getData3()).append("a");
				dataParamBuf.append(runData.getData4());			
			}else if(tmpPeriodRunData == null){
				// Opens a new bucket using the first row's day, time and data. For type 2 the
				// count in data2 is seeded with 1, so the addRunData calls that follow keep data2
				// equal to the number of rows.
				tmpPeriodRunData = new RunData();
				tmpPeriodRunData.setDay(runData.getDay());
				tmpPeriodRunData.setTime(runData.getTime());
				tmpPeriodRunData.setData1(runData.getData1());
				tmpPeriodRunData.setData2(runData.getData2());
				tmpPeriodRunData.setData3(runData.getData3());
				tmpPeriodRunData.setData4(runData.getData4());
				if(2 == type){
					tmpPeriodRunData.setData2(1);
				}
			}else{
				// The type from the first row is used for every row, because the query returns one
				// server and one data name.
				addRunData(tmpPeriodRunData,runData,type);
			}
			// A bucket is flushed when it reaches dividePeriod rows or at the last row, so a short
			// final bucket is still drawn.
			if (dividePeriod > 1 && ((i + 1)%dividePeriod == 0 || i == rundatas.size() - 1)){//把所有累加的数据求出平均值, 最后一段不满也算
				dataParamBuf.append("_");
				//取最小时间作为统计的数据的时间
				if(2 == type){
					// Only type 2 is averaged here, with truncating integer division: data1 sums
					// of 10+11 over 2 rows give 10. data2 is then zeroed. Types 1, 3 and 4 are
					// emitted as their sums, or as their max and min where those apply.
					tmpPeriodRunData.setData1(tmpPeriodRunData.getData1()/tmpPeriodRunData.getData2());
					tmpPeriodRunData.setData2(0);
				}
				// The point's time is the bucket's first row time, stored as day and time when the
				// bucket was opened, minus the header start time.
				dataParamBuf.append((tmpPeriodRunData.getDate().getTime()/1000)-startTime).append("a");
				dataParamBuf.append(tmpPeriodRunData.getData1()).append("a");
				dataParamBuf.append(tmpPeriodRunData.getData2()).append("a");
				dataParamBuf.append(tmpPeriodRunData.getData3()).append("a");
				dataParamBuf.append(tmpPeriodRunData.getData4());
				//下一段重新累加
				tmpPeriodRunData = null;
			}
		}
		data.put("picDataParam",dataParamBuf.toString());
		return data;
	}
	
	/**
	 * min defaults to 5 minutes. Each server in the group gets up to 50000 recent rows covering
	 * every data name. The raw list is stored in the result map under the server's own name.
	 */
	public static HashMap<Object,Object> getServerGroupDataPageData(String id,String min) throws UnsupportedEncodingException{
		int intMin = 5;
		if(min != null){
			intMin = Integer.parseInt(min);
		}
		ServerGroup srvGroup = ServerGroupDAO.getServerGroup(Integer.parseInt(id));
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		ArrayList<String> servers = srvGroup.getGroupServerList();
		TreeSet<String> titles = new TreeSet<String>();
		ArrayList<Object> serverDatas = new ArrayList<Object>();
		for (int i = 0; i < servers.size(); i++) {
			String server = servers.get(i);
			ArrayList<RunData> rundatas = MonitorRunDataDAO.getServerRecentRunData(server,intMin,50000);
			data.put(server, rundatas);
			
			// Per server, dataType remembers each name's type from its first row, and dataAvg
			// holds one running aggregate per name. Both maps start empty for each server, so
			// values never mix across servers.
			HashMap<String,Integer> dataType = new HashMap<String,Integer>();
			HashMap<String,RunData> dataAvg = new HashMap<String,RunData>();
			for (RunData runData : rundatas) {
				titles.add(runData.getName());
				if(!dataType.containsKey(runData.getName())){
					dataType.put(runData.getName(), runData.getType());
					RunData tmpData = new RunData();
					tmpData.setServer(runData.getServer());
					tmpData.setName(runData.getName());
					tmpData.setData1(runData.getData1());
					tmpData.setData2(runData.getData2());
					tmpData.setData3(runData.getData3());
					tmpData.setData4(runData.getData4());
					tmpData.setType(runData.getType());
					dataAvg.put(runData.getName(),tmpData);
					// data2 is reset to 1 only after the copy is stored. This works because
					// tmpData is the same object that is already in dataAvg.
					if(2 == runData.getType()){
						tmpData.setData2(1);
					}
				}else{
					// The merge rules match addRunData. For type 2, data1 stays the sum and data2
					// ends as the row count; no division is done in this method.
					int type = dataType.get(runData.getName());
					RunData tmpData = dataAvg.get(runData.getName());
					if(4 == type){
						tmpData.setData1(runData.getData1() + tmpData.getData1());
						tmpData.setData2(runData.getData2() + tmpData.getData2());
						if(runData.getData3() > tmpData.getData3()){
							tmpData.setData3(runData.getData3());
						}
						if(runData.getData4() < tmpData.getData4()){
							tmpData.setData4(runData.getData4());
						}
					}else if(3 == type){
						tmpData.setData1(runData.getData1() + tmpData.getData1());
						tmpData.setData2(runData.getData2() + tmpData.getData2());
					}else if(2 == type){
						tmpData.setData1(runData.getData1() + tmpData.getData1());
						tmpData.setData2(tmpData.getData2() + 1);
					}else{
						tmpData.setData1(runData.getData1() + tmpData.getData1());
					}
				}
			}
			// Pairs each server name with its per-name aggregates, in the server order of the
			// group list.
			TreeMap<String,Object> avgDataMap = new TreeMap<String,Object>();
			avgDataMap.put("dataAvg",dataAvg);
			avgDataMap.put("server", server);
			serverDatas.add(avgDataMap);
		}
		// titles is a TreeSet, so it holds the union of data names across all servers, sorted and
		// without duplicates.
		data.put("titles", titles);
		data.put("serverDatas", serverDatas);
		
		// tableData is a grid of rows. The first row is the header: an empty corner cell followed
		// by one cell per title. Each later row is a server name followed by one cell per title.
		ArrayList<Object> tableData = new ArrayList<Object>();
		ArrayList<Object> titleData = new ArrayList<Object>();
		{
			HashMap<String,Object> tData = new HashMap<String, Object>();
			tData.put("type", "title");
			tData.put("title", "");
			titleData.add(tData);
			for (String title : titles) {
				tData = new HashMap<String, Object>();
				tData.put("type", "title");
				tData.put("title", title);
				titleData.add(tData);
			}
		}
		tableData.add(titleData);
		for (Object obj : serverDatas) {
			// These casts match what the first loop stored: a TreeMap holding a HashMap under
			// "dataAvg" and a String under "server".
			TreeMap<String,Object> avgDataMap = (TreeMap<String,Object>)obj;
			ArrayList<Object> avgData = new ArrayList<Object>();
			{
				HashMap<String,Object> tData = new HashMap<String, Object>();
				tData.put("type", "serverName");
				tData.put("title", avgDataMap.get("server"));
				avgData.add(tData);
				HashMap<String,RunData> dataAvg = (HashMap<String, RunData>) avgDataMap.get("dataAvg");
				for (String title : titles) {
						RunData runData = dataAvg.get(title);
						// A server with no rows for a title gets a blank title-type cell, so all
						// rows keep the header's width. For example, with servers A (cpu, mem) and
						// B (cpu), B's row is [B, cpu data, blank].
						if(runData == null){
							HashMap<String,Object> tData2 = new HashMap<String, Object>();
							tData2.put("type", "title");
							tData2.put("title", "");
							avgData.add(tData2);
						}else{
							HashMap<String,Object> tData2 = new HashMap<String, Object>();
							tData2.put("type", "data");
							tData2.put("data", runData);
							avgData.add(tData2);
						}
				}
			}
			tableData.add(avgData);
		}
		data.put("id", id);
		data.put("min", intMin);
		data.put("tableData", tableData);
		data.put("srvGroup",srvGroup);
		return data;
	}

	/**
	 * The group server list is re-decoded and then trimmed before saving. An all-space value is
	 * therefore saved as an empty string.
	 */
	public static HashMap<Object,Object> getServerGroupUpdatePageData(String id,String groupServer) throws UnsupportedEncodingException{
		groupServer = new String(groupServer.getBytes("ISO-8859-1"),"UTF-8");
		groupServer = groupServer.trim();
		ServerGroupDAO.updateServerGroup(Integer.parseInt(id),groupServer);
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("message", "更新成功");
		data.put("backurl", "admin_srv_group.jsp");		
		return data;
	}
	
	/**
	 * Creates a group with only a name; its server list is set later through
	 * getServerGroupUpdatePageData.
	 */
	public static HashMap<Object,Object> getServerGroupAddPageData(String name) throws UnsupportedEncodingException{
		name = new String(name.getBytes("ISO-8859-1"),"UTF-8");
		ServerGroupDAO.addServerGroup(name);
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("message", "添加成功");
		data.put("backurl", "admin_srv_group.jsp");		
		return data;
	}

	/**
	 * Lists every server group for the group admin page.
	 */
	public static HashMap<Object,Object> getServerGroupPageData() {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("serverGroups",ServerGroupDAO.getAllServerGroup());
		return data;
	}

	/**
	 * Reloads the in-memory alert monitor so that alert rule changes made through the DAO take
	 * effect in checkAlert and in server name lookups.
	 */
	public static HashMap<Object,Object> updateAlertInfo() {
		AppGlobal.alertMonitor.refresh();
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("message", "更新成功");
		data.put("backurl", "admin_alert.jsp");		
		return data;
	}	

	/**
	 * All four numbers are parsed before the update, so one bad number throws
	 * NumberFormatException and nothing is written. The map returns the raw strings the user
	 * submitted, not the parsed ints.
	 */
	public static HashMap<Object, Object> getDoModifyAlertPageData(String id, String monitorType,
			String timePeriod, String value, String color,String alertName) throws UnsupportedEncodingException {
		int intId = Integer.parseInt(id);
		int intMonitorType = Integer.parseInt(monitorType);
		int intTimePeriod = Integer.parseInt(timePeriod);
		int intValue = Integer.parseInt(value);
		alertName = new String(alertName.getBytes("ISO-8859-1"),"UTF-8");
		AlertMointorDAO.updateAlert(intId,intMonitorType,intTimePeriod,intValue,color,alertName);
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("id", id);
		data.put("monitorType", monitorType);
		data.put("timePeriod", timePeriod);
		data.put("value", value);
		data.put("color", color);
		data.put("message", "修改成功");
		data.put("backurl", "admin_alert.jsp");		
		return data;
	}

	/**
	 * Both names are re-decoded and all four numbers are parsed before addAlert runs, so invalid
	 * input never reaches the database. The map then returns the parsed ints and the decoded
	 * names.
	 */
	public static HashMap<Object, Object> getDoAddAlertPageData(String monitorType,String serverId, String timePeriod,
			String value, String color,String dataName,String alertName) throws UnsupportedEncodingException {
		alertName = new String(alertName.getBytes("ISO-8859-1"),"UTF-8");
		dataName = new String(dataName.getBytes("ISO-8859-1"),"UTF-8");
		int intMonitorType = Integer.parseInt(monitorType);
		int intServerId = Integer.parseInt(serverId);
		int intTimePeriod = Integer.parseInt(timePeriod);
		int intValue = Integer.parseInt(value);
		AlertMointorDAO.addAlert(intMonitorType,intServerId, intTimePeriod, intValue, color,alertName,dataName);
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("monitorType", intMonitorType);
		data.put("serverId", intServerId);
		data.put("timePeriod", intTimePeriod);
		data.put("value", value);
		data.put("color", color);
		data.put("dataName", dataName);
		data.put("alertName", alertName);
		data.put("message", "添加成功");
		data.put("backurl", "admin_alert.jsp");		
		return data;
	}

	/**
	 * Builds the same model as getMonitorDataHomePageData and uses the same cache rule for the
	 * total count.
	 */
	public static HashMap<Object, Object> getMonitorDataCountPageData() {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		if(totalMonitorDataCount < 0){
			totalMonitorDataCount = MonitorRunDataDAO.getRunDataCount();
		}
		data.put("totalMonitorDataCount", totalMonitorDataCount);
		ArrayList<DayRunDataCount> dayRunDataCounts = MonitorRunDataDAO.getRecentDay(200);
		data.put("dayRunDataCounts", dayRunDataCounts);
		return data;
	}

	/**
	 * Deletes one day of run data and marks the cached total stale, so the data-count page it
	 * returns to shows a fresh total.
	 */
	public static HashMap<Object, Object> getDelMonitorDataByDayPageData(String day) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		int intDay = Integer.parseInt(day);
		MonitorRunDataDAO.delDataByDay(intDay);	
		totalMonitorDataCount = -1;
		data.put("message", "删除成功");
		data.put("backurl", "admin_mintor_data.jsp?act=dataCount");		
		return data;
	}

	/**
	 * The day string is parsed as an int for the query, but the map keeps the original string for
	 * display.
	 */
	public static HashMap<Object, Object> getMonitorAllServer(String day) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("day", day);
		ArrayList<ServerRunDataCount> srvs = MonitorRunDataDAO.getAllServer(Integer.parseInt(day));
		data.put("srvs",srvs);
		return data;
	}
	
	/**
	 * Rows related to the given id are passed through alertMonitor.checkAlert, which turns them
	 * into maps that the page renders.
	 */
	public static HashMap<Object, Object> getMonitorRelatedPageData(String id) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		int intId = Integer.parseInt(id);
		ArrayList<RunData> runDatas = MonitorRunDataDAO.getRelatedRunData(intId); 
		List<HashMap<String, Object>> mapDatalist = AppGlobal.alertMonitor.checkAlert(runDatas);
		data.put("runDatas", mapDatalist);
		return data;
	}

	public static HashMap<Object,Object> getMonitorCurrentPageData(String server,String dataName,String page) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		int PageSize = 200;
		int intPage = 0;
		if(page != null){
			intPage = Integer.parseInt(page);
		}
		//获得总条数
		totalMonitorDataCount = MonitorRunDataDAO.getRunDataCount();
		data.put("totalMonitorDataCount", totalMonitorDataCount);
		// There are three modes: server plus data name, server only, or all data. A data name
		// without a server falls through to all data. Each mode uses its own total for paging,
		// with 200 rows per page.
		if(server != null && dataName!= null){
			int totalCount = MonitorRunDataDAO.getRunDataCount(server,dataName);		
			ListPage listPage = new ListPage(totalCount,intPage,PageSize);
			ArrayList<RunData> runDatas = MonitorRunDataDAO.getLastRunData(server,dataName,(listPage.getThisPageNumber() - 1)*PageSize,PageSize);
			List<HashMap<String, Object>> mapDatalist = AppGlobal.alertMonitor.checkAlert(runDatas);
			data.put("runDatas", mapDatalist);
			data.put("totalPage", listPage.getLastPageNumber());
			data.put("currentPage",listPage.getThisPageNumber());
			// Both filters are encoded into the link prefix so that page links keep the current
			// selection.
			String prefixUrl ="admin_mintor_data.jsp?act=monitor&server="+encodeParam(server)+"&name="+encodeParam(dataName)+"&page=";
			String pagebarHtml = ListPageUtil.genSimpleListPageBarHtml(listPage, prefixUrl);		
			data.put("pagebarHtml", pagebarHtml);
		}else if(server != null && dataName == null){
			int totalCount = MonitorRunDataDAO.getRunDataCount(server);		
			ListPage listPage = new ListPage(totalCount,intPage,PageSize);
			ArrayList<RunData> runDatas = MonitorRunDataDAO.getLastRunData(server,(listPage.getThisPageNumber() - 1)*PageSize,PageSize);
			List<HashMap<String, Object>> mapDatalist = AppGlobal.alertMonitor.checkAlert(runDatas);
			data.put("runDatas", mapDatalist);
			data.put("totalPage", listPage.getLastPageNumber());
			data.put("currentPage",listPage.getThisPageNumber());
			String prefixUrl ="admin_mintor_data.jsp?act=monitor&server="+encodeParam(server)+"&page=";
			String pagebarHtml = ListPageUtil.genSimpleListPageBarHtml(listPage, prefixUrl);		
			data.put("pagebarHtml", pagebarHtml);	
		}else{
			// The all-data mode pages over the total just refreshed at the start of this method
			// instead of running a separate count.
			ListPage listPage = new ListPage(totalMonitorDataCount,intPage,PageSize);
			ArrayList<RunData> runDatas = MonitorRunDataDAO.getLastRunData((listPage.getThisPageNumber() - 1)*PageSize,PageSize);
			List<HashMap<String, Object>> mapDatalist = AppGlobal.alertMonitor.checkAlert(runDatas);
			data.put("runDatas", mapDatalist);
			data.put("totalPage", listPage.getLastPageNumber());
			data.put("currentPage",listPage.getThisPageNumber());
			String prefixUrl ="admin_mintor_data.jsp?act=monitor&page=";
			String pagebarHtml = ListPageUtil.genSimpleListPageBarHtml(listPage, prefixUrl);		
			data.put("pagebarHtml", pagebarHtml);
		}
		return data;
	}
	
	/**
	 * Encoding with ISO-8859-1 matches the charset the container used to decode these raw
	 * parameters, so the original bytes come back when the link is followed. Every JVM must
	 * support ISO-8859-1, so the catch only satisfies the checked exception.
	 */
	private static String encodeParam(String value){
		try{
			return URLEncoder.encode(value, "ISO-8859-1");
		}catch(UnsupportedEncodingException e){
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Stores one hand-entered run-data row, with "innerTest" as the second DAO argument. Both
	 * names are re-decoded first, and all five numbers are parsed before the write, so bad input
	 * saves nothing.
	 */
	public static HashMap<Object,Object> getAddTestRunDataPageData(String serverName,String name,String type,String data1,String data2,String data3,String data4) throws UnsupportedEncodingException {
		serverName = new String(serverName.getBytes("ISO-8859-1"),"UTF-8");
		name = new String(name.getBytes("ISO-8859-1"),"UTF-8");
		int intType = Integer.parseInt(type);
		int intData1 = Integer.parseInt(data1);
		int intData2 = Integer.parseInt(data2);
		int intData3 = Integer.parseInt(data3);
		int intData4= Integer.parseInt(data4);
		MonitorDAO.addRunData(serverName,"innerTest",name,intType,intData1,intData2,intData3, intData4);
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("message", "添加成功");
		data.put("backurl", "monitor_info_test.jsp");		
		return data;
	}
	
	/**
	 *  生成runData的图形
	 *  创建runData格式遵从
	 *  type(数据类型)a startTime_1a 13 a 14 a 15_2a 15 a 13 a 14_…
	 *  字符串
	 */
	public static byte[] createRunDataPic(String param){
		byte[] data = new byte[100];
		return data;
	}
}
