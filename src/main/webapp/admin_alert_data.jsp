<%@ page contentType="text/html;charset=UTF-8" import="com.eltevel.monitor.view.*" %><%
	if ("dealed".equals(request.getParameter("act"))) {
		out.print(VelocityUtil.process("message.vm", AdminServerAction.getAlertDataSetDealedPageData(request.getParameter("id"))));
	} else {
		out.print(VelocityUtil.process("alert_data.vm", AdminServerAction.getAlertDataListPageData()));
	}
%>
