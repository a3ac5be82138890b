<%@ page contentType="text/html; charset=UTF-8" import="ru.brarenia.service.*" %>
<%
    WebPortal wp = (WebPortal) application.getAttribute("webPortal");
    VcmWorkDS ds = (VcmWorkDS) application.getAttribute("vcmWorkDS");
    if (!wp.isDataLoad()) wp.dataLoad(ds);
%>
<html><head><title>Портал</title></head><body>
<h1>Задачи портала</h1>
<% if (!wp.isDataLoad()) { %>
<p>Данные портала не загружены (журнал webPortal_Fatal.log)</p>
<% } else { %>
<table border="1">
<tr><th>Задача</th><th>Описание</th><th>На главной</th><th>Ответственные</th><th>Администраторы</th></tr>
<% for (int i = 0; i < wp.getTaskCount(); i++) { %>
<tr><td><%= wp.getTaskName(i) %></td><td><%= wp.getTaskDescription(i) %></td><td><%= wp.isListMainPage(i) ? "да" : "нет" %></td>
<td><% for (int j = 0; j < wp.countMainUserTask(i); j++) { int u = wp.getMainIdUserTask(i, j); %><%= wp.getFamilyUser(u) %> <%= wp.getNameUser(u) %> <%= wp.getMiddleNameUser(u) %><br><% } %></td>
<td><% for (int j = 0; j < wp.countAdminUserTask(i); j++) { int u = wp.getAdminIdUserTask(i, j); %><%= wp.getFamilyUser(u) %> <%= wp.getNameUser(u) %> <%= wp.getMiddleNameUser(u) %><br><% } %></td></tr>
<% } %>
</table>
<% } %>
</body></html>
