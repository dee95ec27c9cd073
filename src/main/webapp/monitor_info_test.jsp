<%@ page contentType="text/html;charset=UTF-8" import="java.util.HashMap,com.eltevel.monitor.view.*" %><%
	String act = request.getParameter("act");
	if ("add".equals(act)) {
		out.print(VelocityUtil.process("message.vm", AdminServerAction.getAddTestRunDataPageData(
				request.getParameter("serverName"), request.getParameter("name"), request.getParameter("type"),
				request.getParameter("data1"), request.getParameter("data2"), request.getParameter("data3"),
				request.getParameter("data4"))));
	} else if ("jvm".equals(act)) {
		HashMap<Object, Object> data = AdminServerAction.testSendJVMData();
		data.put("message", "MontorServer 的JVM数据每3秒发送一次");
		data.put("backurl", "admin_mintor_data.jsp?act=monitor&server=MontorServer");
		out.print(VelocityUtil.process("message.vm", data));
	} else {
		out.print(VelocityUtil.process("monitor_test.vm", new HashMap<Object, Object>()));
	}
%>
