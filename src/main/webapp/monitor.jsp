<%@ page contentType="text/plain;charset=GBK" trimDirectiveWhitespaces="true"
	import="com.eltevel.monitor.MonitorServer,com.eltevel.monitor.view.DataProxyAction" %><%
	// MonitorClient 以GBK编码提交数据
	request.setCharacterEncoding("GBK");
	if ("start".equals(request.getParameter("act"))) {
		DataProxyAction.recieveServerStartInfo(request.getParameter("server"), request.getParameter("logName"));
		out.print("ok");
	} else {
		out.print(MonitorServer.server.addRunData(request.getParameter("content"), request.getRemoteAddr()));
	}
%>
