<%@ page contentType="text/html;charset=UTF-8" import="java.util.HashMap,com.eltevel.monitor.view.*" %><%
	String act = request.getParameter("act");
	String tpl = "message.vm";
	HashMap<Object, Object> data;
	if ("add".equals(act)) {
		data = AdminServerAction.addServer(request.getParameter("name"), request.getParameter("description"));
	} else if ("del".equals(act)) {
		data = AdminServerAction.delServer(request.getParameter("id"));
	} else if ("modify".equals(act)) {
		data = AdminServerAction.modifyServer(request.getParameter("id"));
		tpl = "server_modify.vm";
	} else if ("doModify".equals(act)) {
		data = AdminServerAction.doModifyServer(request.getParameter("id"), request.getParameter("name"),
				request.getParameter("description"));
	} else {
		data = AdminServerAction.getListServsersPageData();
		tpl = "server_list.vm";
	}
	if (data.containsKey("message")) {
		data.put("backurl", "admin_server.jsp");
	}
	out.print(VelocityUtil.process(tpl, data));
%>
