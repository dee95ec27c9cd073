<%@ page contentType="text/html;charset=UTF-8" import="java.util.HashMap,com.eltevel.monitor.view.*" %><%
	String act = request.getParameter("act");
	String tpl = "message.vm";
	HashMap<Object, Object> data;
	if ("add".equals(act)) {
		data = AdminServerAction.getAddAlertPageData(request.getParameter("server"), request.getParameter("name"));
		tpl = "alert_add.vm";
	} else if ("doAdd".equals(act)) {
		data = AdminServerAction.getDoAddAlertPageData(request.getParameter("monitorType"), request.getParameter("serverId"),
				request.getParameter("timePeriod"), request.getParameter("value"), request.getParameter("color"),
				request.getParameter("dataName"), request.getParameter("alertName"));
	} else if ("modify".equals(act)) {
		data = AdminServerAction.getModifyAlertPageData(request.getParameter("id"));
		tpl = "alert_modify.vm";
	} else if ("doModify".equals(act)) {
		data = AdminServerAction.getDoModifyAlertPageData(request.getParameter("id"), request.getParameter("monitorType"),
				request.getParameter("timePeriod"), request.getParameter("value"), request.getParameter("color"),
				request.getParameter("alertName"));
	} else if ("del".equals(act)) {
		data = AdminServerAction.getDelAlertPageData(request.getParameter("id"));
	} else if ("update".equals(act)) {
		data = AdminServerAction.updateAlertInfo();
	} else {
		data = AdminServerAction.getAllAlertPageData();
		tpl = "alert_list.vm";
	}
	out.print(VelocityUtil.process(tpl, data));
%>
