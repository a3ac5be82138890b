<%@ page contentType="text/html; charset=UTF-8" import="ru.brarenia.service.*" %>
<%
    Scheduler_ scheduler = (Scheduler_) application.getAttribute("scheduler");
    String nameTask = request.getParameter("nameTask");
%>
<html><head><title>Планировщик</title></head><body>
<h1>Планировщик</h1>
<form method="get" action="scheduler">Класс задачи (ru.brarenia.scheduled.Task): <input name="nameTask" size="60"> <input type="submit" value="newTask"></form>
<% if (nameTask != null) { %>
<p>newTask("<%= nameTask %>") = <%= scheduler.newTask(nameTask) %></p>
<% } %>
</body></html>
