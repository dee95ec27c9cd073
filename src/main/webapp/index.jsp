<%@ page contentType="text/html;charset=UTF-8" import="java.util.HashMap,com.eltevel.monitor.view.VelocityUtil" %><%
	out.print(VelocityUtil.process("menu.vm", new HashMap<Object, Object>()));
%>
