<%@ page contentType="text/html;charset=UTF-8" import="java.util.HashMap,com.eltevel.monitor.view.*" %><%
	String act = request.getParameter("act");
	String tpl = "monitor_home.vm";
	HashMap<Object, Object> data;
	if ("monitor".equals(act)) {
		data = AdminServerAction.getMonitorCurrentPageData(request.getParameter("server"), request.getParameter("name"),
				request.getParameter("page"));
		tpl = "monitor_current.vm";
	} else if ("dataCount".equals(act)) {
		data = AdminServerAction.getMonitorDataCountPageData();
	} else if ("del".equals(act)) {
		data = AdminServerAction.getDelMonitorDataByDayPageData(request.getParameter("day"));
		tpl = "message.vm";
	} else if ("allServer".equals(act)) {
		data = AdminServerAction.getMonitorAllServer(request.getParameter("day"));
		tpl = "monitor_servers.vm";
	} else if ("related".equals(act)) {
		data = AdminServerAction.getMonitorRelatedPageData(request.getParameter("id"));
		tpl = "monitor_current.vm";
	} else {
		data = AdminServerAction.getMonitorDataHomePageData();
	}
	out.print(VelocityUtil.process(tpl, data));
%>
