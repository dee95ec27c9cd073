<%@ page trimDirectiveWhitespaces="true" import="com.eltevel.monitor.view.DataGraphUtil" %><%
	response.setContentType("image/png");
	DataGraphUtil.genGraph(response.getOutputStream(), request.getParameter("param"));
%>
