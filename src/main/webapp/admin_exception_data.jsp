<%@ page contentType="text/html;charset=UTF-8" import="com.eltevel.monitor.view.*" %><%
	out.print(VelocityUtil.process("exception_list.vm",
			AdminServerAction.getListExceptionDataPageData(request.getParameter("server"), request.getParameter("page"))));
%>
