<%@ page contentType="text/html;charset=UTF-8" import="java.util.HashMap,com.eltevel.monitor.view.*" %><%
	String act = request.getParameter("act");
	String tpl = "message.vm";
	HashMap<Object, Object> data;
	if ("add".equals(act)) {
		data = AdminServerAction.getServerGroupAddPageData(request.getParameter("name"));
	} else if ("del".equals(act)) {
		data = AdminServerAction.getServerGroupDelPageData(request.getParameter("id"));
	} else if ("update".equals(act)) {
		data = AdminServerAction.getServerGroupUpdatePageData(request.getParameter("id"), request.getParameter("groupServer"));
	} else if ("data".equals(act)) {
		data = AdminServerAction.getServerGroupDataPageData(request.getParameter("id"), request.getParameter("min"));
		tpl = "srv_group_data.vm";
	} else if ("srvData".equals(act)) {
		data = AdminServerAction.getServerGroupSrvDataPageData(request.getParameter("server"), request.getParameter("name"),
				request.getParameter("min"), request.getParameter("gid"));
		tpl = "srv_data.vm";
	} else {
		data = AdminServerAction.getServerGroupPageData();
		tpl = "srv_group.vm";
	}
	out.print(VelocityUtil.process(tpl, data));
%>
