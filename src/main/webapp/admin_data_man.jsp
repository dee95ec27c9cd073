<%@ page contentType="text/html;charset=UTF-8" import="com.eltevel.monitor.view.*" %><%
	if ("del".equals(request.getParameter("act"))) {
		out.print(VelocityUtil.process("message.vm", AdminServerAction.getDataManDelPageData(request.getParameter("type"),
				request.getParameter("day"), request.getParameterValues("days"))));
	} else {
		out.print(VelocityUtil.process("data_man.vm", AdminServerAction.getDataManStatPageData()));
	}
%>
