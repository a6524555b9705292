<%@ page contentType="text/html;charset=UTF-8" import="java.util.Enumeration" %>
<%
	Integer count = (Integer) session.getAttribute("count");
	count = count == null ? 1 : count + 1;
	session.setAttribute("count", count);
%>
count: <%= count %><br/>
names:<% for (Enumeration names = session.getAttributeNames(); names.hasMoreElements();) { %> <%= names.nextElement() %><% } %>
