<%@ page contentType="text/html;charset=UTF-8" trimDirectiveWhitespaces="true" import="com.eltevel.monitor.view.DataProxyAction" %><%
	DataProxyAction.doProxy(request, response);
%>
