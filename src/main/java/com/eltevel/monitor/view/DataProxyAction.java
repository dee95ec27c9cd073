/*
 * Keeps a map from server name to monitor URL, loads it from a properties file in the static
 * initializer, and serves a small admin and proxy front end over that map. doProxy is the entry
 * point: act=op goes to opPanel. Without srv, a request adds or deletes an entry or renders the
 * server list, and every change rewrites the whole file through saveConfFilePath. With a srv that
 * is in the map, the request is handed to ProxyUtil with that server's URL. Servers can also
 * register themselves through recieveServerStartInfo, which writes into the same shared map.
 */
package com.eltevel.monitor.view;

import com.eltevel.monitor.appfilter.AppFileterUtil;
import com.eltevel.monitor.tool.ProxyUtil;
import com.eltevel.utils.lang.HttpClient;
import com.eltevel.utils.lang.JavaUtil;
import com.eltevel.utils.lang.PropertyUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;

public class DataProxyAction {
	private static final Logger logger = Logger.getLogger(DataProxyAction.class);
	/**
	 * Set in the static block before initConfFilePath reads it; every load and save uses this one
	 * path.
	 */
	static String confPath="";
	
	/**
	 * Keys are server names and values are monitor URLs. Every request handler reads and writes
	 * this one instance, and a successful load replaces it.
	 */
	static Properties proxySrvMap=new Properties(); 
	static {
		if(JavaUtil.isWindows()){
			confPath="/monitor_data_srv_config.properties";
		}else {
			// If HOME is unset, getenv returns null and string concatenation turns the path into
			// "null/monitor_data_srv_config.properties".
			confPath=System.getenv("HOME")+"/monitor_data_srv_config.properties";
		}
		try {
			initConfFilePath();
		} catch (Exception e) {
			logger.error("",e);
		}
	}
	static void initConfFilePath() throws  IOException{
		// When the file is missing, the current map is kept (empty at startup), and no file
		// appears until the first save.
		if(new File(confPath).exists()){
			proxySrvMap=PropertyUtil.loadFromFile(confPath);
		}
	}
	static void saveConfFilePath() throws  IOException{
		// Writes the entire map, so deletions persist as well as additions.
		PropertyUtil.saveToFile(proxySrvMap, confPath);
	}

	
	/**
	 * Each server row links back to this same handler, and the form at the end posts act=add,
	 * which doProxy's add branch handles.
	 */
	static String listPage(){
		StringBuilder buf=new StringBuilder();
		buf.append("<html>"+"服务器列表"+"<hr/>"
				+"<p><a href=\"?act=op\">进入操作平台</a></p>"
				);
		
		// Properties has no ordering, so copying the keys into a TreeSet gives a stable
		// alphabetical list.
		TreeSet<Object> keys=new TreeSet<Object>();
		keys.addAll(proxySrvMap.keySet());
		for(Object obj:keys){
			String key=obj.toString();
			String htmlKey=StringEscapeUtils.escapeHtml(key);
			buf.append("<a href=\"?act=del&__srv="+htmlKey+"\">删除</a> ")
			.append(htmlKey).append(" ").append(StringEscapeUtils.escapeHtml(proxySrvMap.getProperty(key)));
			// These links carry srv, so doProxy sends them down the proxy branch rather than back
			// to this page.
			buf.append("<a href=\"?srv="+htmlKey+"&type=alive\" target=_blank >是否活着</a>\r\n");
			buf.append("<a href=\"?srv="+htmlKey+"&type=data\" target=_blank >数据</a>\r\n");
			buf.append("<a href=\"?srv="+htmlKey+"&type=run\" target=_blank >运行信息</a>\r\n");
			buf.append("<a href=\"?srv="+htmlKey+"&type=ex\" target=_blank >异常</a>\r\n");
			
			buf.append("<br/>\r\n");
		}
		buf.append("<br/><br/><br/>").append("<form method=post>添加服务器：<input type=hidden name=act value=add >");
		buf.append("<br/>Name:<input type=\"text\" name=addsrv>");
		buf.append("<br/>URL:<input type=\"text\" name=url> <input type=submit value=\"添加\"></form>\r\n");
		
		buf.append("</html>");
		return buf.toString();
	}
	static String redirectPage(String newUrl){
		// Returns a fixed confirmation page that links back to data_proxy.jsp.
		return "<html>操作成功 <a href=data_proxy.jsp>返回</a></html>";
	}
	
	public static void recieveServerStartInfo(String server,String loginName) throws IOException{
		logger.info(server+" start...");
		if(!proxySrvMap.containsKey(server+"-"+loginName)){
			proxySrvMap.setProperty(server+"-"+loginName, "http://"+server+"/__data.stat");
			saveConfFilePath();
		}
	}
	
	/**
	 * Case-sensitive substring match on the trimmed key, so an empty key matches every name. With
	 * names "web-a", "db" and "web-b" and the key "web", the result is ["web-a","web-b"], sorted
	 * by the TreeSet.
	 */
	static String searchSrv(String key){
		key=key.trim();
		TreeSet<String> names=new TreeSet<String>();
		
		JSONArray jarr=new JSONArray();
		for(Object nameObj:proxySrvMap.keySet()){
			String name=nameObj.toString();
			if(name.indexOf(key)>=0){
				names.add(name);
			}
		}
		for(String name:names){
			jarr.put(name);
		}
		return jarr.toString();
	}
	
	/**
	 * Returns an HTML-escaped request URL followed by the raw response body. An unknown server
	 * gets a "not config" message, and any failure of the request is logged and answered with a
	 * fixed error text.
	 */
	private static String showInfo(String infoType,String srv){
		String monitorUrl=(String) proxySrvMap.get(srv);
		if(monitorUrl==null){
			return "server "+StringEscapeUtils.escapeHtml(srv)+" is not config";
		}
		String url=monitorUrl+"?type="+infoType;

		logger.info(url);
		try {
			HttpClient client=new HttpClient();
			client.setUrl(url);
			String data=client.get(5000);
			return StringEscapeUtils.escapeHtml(url)+"\r\n"+data;
		} catch (Exception ex) {
			logger.error("",ex);
		}
		return "get app data error!";
	}

	/**
	 * act2 selects one of three sub-actions, each of which writes its page and returns. Anything
	 * else, including a missing act2, falls through to the default panel.
	 */
	static void opPanel(HttpServletRequest request,HttpServletResponse response) throws Exception{
		String act2=request.getParameter("act2");
		if("ajaxSrvs".equals(act2)){
			String key=request.getParameter("key");
			AppFileterUtil.writePage(response, searchSrv(key));
			return;
		}else if("show_allFunc".equals(act2)){
			HashMap<Object,Object> data=new HashMap<Object,Object>();
			// The template is rendered with an empty data map.
			String html= VelocityUtil.process("data_proxy/op_panel_show_allFunc.vm", data);
			
			AppFileterUtil.writePage(response, html);
			return;
			
		}if("show_info".equals(act2)){
			String infoType=request.getParameter("infotype");
			String srv=request.getParameter("srv");
			String html=showInfo(infoType,srv);
			AppFileterUtil.writePage(response, html);
			return;
		}
		
		
		// The default panel reuses the server-list data built by AdminServerAction and adds a
		// title.
		HashMap<Object,Object> data=AdminServerAction.getListServsersPageData();
		data.put("title", "监控服务器");
		String html= VelocityUtil.process("data_proxy/op_panel.vm", data);
		
		AppFileterUtil.writePage(response, html);
		
	}
	
	/**
	 * Any exception is only logged here, so a failure after the response has started can leave it
	 * partly written.
	 */
	public static void doProxy(HttpServletRequest request,HttpServletResponse response){
		try {
			String srv=request.getParameter("srv");
			
			String act=request.getParameter("act");
			// act=op is checked first, so it wins even when srv is also present.
			if("op".equals(act)){
				opPanel(request,response);
			}else{
				if(srv==null){//首页
					//add del
					if("add".equals(act)){
						String addsrv=request.getParameter("addsrv");
						String url=request.getParameter("url");
						if(addsrv!=null && addsrv.length()>0){
							proxySrvMap.put(addsrv, url+"__data.stat");
							
							saveConfFilePath();
						}
						response.getWriter().write(redirectPage("data_proxy.jsp"));
					}else if("del".equals(act)){
						String tmpSrv=request.getParameter("__srv");
						proxySrvMap.remove(tmpSrv);
						// The file is rewritten even when the name was not in the map.
						saveConfFilePath();
						response.getWriter().write(redirectPage("data_proxy.jsp"));
					}else{
						String html= listPage();
						response.getWriter().write(html);
					}
					
					return ;
				}else{
					// A srv that is not in the map falls through to the 404 below.
					String newProxyUrl=proxySrvMap.getProperty(srv);
					if(newProxyUrl!=null){
						ProxyUtil.doProxy(request, response,newProxyUrl);
						return;
					}
				}
				logger.error("param error");
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}catch (Exception ex) {
			logger.error("",ex);
		}
	}
}
