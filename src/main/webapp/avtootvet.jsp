<%@ page contentType="text/html; charset=UTF-8" import="ru.brarenia.service.*,ru.brarenia.avtootvet.Preview" %>
<%
    Avtootvet avtootvet = (Avtootvet) application.getAttribute("avtootvet");
    Ftp ftp = (Ftp) application.getAttribute("ftp");
    VcmWorkDS vcmWorkDS = (VcmWorkDS) application.getAttribute("vcmWorkDS");
    String step = request.getParameter("step");
    String separator = request.getParameter("separator") == null ? "\n" : request.getParameter("separator");
    String encoding = request.getParameter("encoding") == null ? "UTF-8" : request.getParameter("encoding");
    String report = request.getParameter("report");
    String ao = request.getParameter("ao");
    String date = request.getParameter("date");
    ru.brarenia.Utils utils = new ru.brarenia.Utils();
    int begin = utils.getIntParam(request, "begin", 1);
    int count = utils.getIntParam(request, "count", 20);
    int sort = utils.getIntParam(request, "sort", 2);
    int dir = utils.getIntParam(request, "dir", 1);
    if ("load".equals(step)) avtootvet.loadGeneration(avtootvet, ftp, separator, encoding);
    if ("parse".equals(step)) avtootvet.parsingGeneration(vcmWorkDS, separator);
    if ("save".equals(step)) avtootvet.saveToDB(vcmWorkDS);
%>
<html><head><title>Автоответы</title></head><body>
<h1>Автоответы</h1>
<p><a href="avtootvet?step=load">1. Загрузить генерацию</a> | <a href="avtootvet?step=parse">2. Разобрать</a> |
<a href="avtootvet?step=save">3. Сохранить в БД</a> | <a href="avtootvet">Обновить</a></p>
<table border="1">
<tr><td>Загрузка</td><td>завершена: <%= avtootvet.isLoadGenerationComplite() %>, ошибка: <%= avtootvet.isErrorLoadGeneration() %></td></tr>
<tr><td>Разбор</td><td>завершён: <%= avtootvet.isParsingGenerationComplite() %>, ошибка: <%= avtootvet.isErrorParsingGeneration() %></td></tr>
<tr><td>Сохранение</td><td>завершено: <%= avtootvet.isSaveToDBComplite() %>, ошибка: <%= avtootvet.isErrorSaveToDB() %>, <%= avtootvet.getInfoWork() %></td></tr>
</table>
<h2>Журнал</h2>
<pre id="logLoad"><%= avtootvet.getGeneration() == null ? "" : avtootvet.getLogLoadGeneration() %></pre>
<pre id="logParsing"><%= avtootvet.getLogParsingGeneration() == null ? "" : avtootvet.getLogParsingGeneration() %></pre>
<pre id="logSave"><%= avtootvet.getLogSaveToDB() == null ? "" : avtootvet.getLogSaveToDB() %></pre>
<h2>Генерация</h2>
<%= avtootvet.getGenerationHTML() == null ? "" : avtootvet.getGenerationHTML() %>
<h2>Статистика</h2>
<p><a href="avtootvet?report=byDate&date=2024-04-09">за дату</a> | <a href="avtootvet?report=byAvtootvet&ao=(MOSKVA 00001">по автоответу</a> |
<a href="avtootvet?report=noWorking">неработающие</a> | <a href="avtootvet?report=lastDate">последняя дата</a> |
<a href="avtootvet?report=fullInfo&ao=(MOSKVA 00001&date=2024-04-09">сообщения за день</a> | <a href="avtootvet?report=card&ao=(MOSKVA 00001">карточка</a></p>
<%
    if (report != null) {
        Preview preview = new Preview(vcmWorkDS, avtootvet.getFileProperties("Preview"));
        String link = "avtootvet?report=" + report + (ao == null ? "" : "&ao=" + java.net.URLEncoder.encode(ao, "UTF-8"))
                + (date == null ? "" : "&date=" + date);
        if ("byDate".equals(report)) {
            out.println("<p>Всего: " + preview.getCountByDate(date, date) + "</p>");
            out.println(preview.getByDate(date, begin, count, sort, dir, link, "avtootvet?report=card"));
        } else if ("byAvtootvet".equals(report)) {
            out.println("<p>Всего: " + preview.getCountByAvtootvet(ao) + "</p>");
            out.println(preview.getByAvtootvet(ao, begin, count, sort, dir, link, "avtootvet?report=card"));
        } else if ("noWorking".equals(report)) {
            out.println("<p>Всего: " + preview.getCountByNoWorking() + "</p>");
            out.println(preview.getByNoWorking(begin, count, sort, dir, link, "avtootvet?report=card"));
        } else if ("lastDate".equals(report)) {
            out.println("<p>Всего: " + preview.getCountByLastDate(request.getParameter("onlyGen")) + "</p>");
            out.println(preview.getByLastDate(begin, count, sort, dir, request.getParameter("onlyGen"), link, "avtootvet?report=card"));
        } else if ("fullInfo".equals(report)) {
            out.println("<p>Всего: " + preview.getCountFullInfo(ao, date) + "</p>");
            out.println(preview.getFullInfo(ao, date, begin, count, sort, dir, "avtootvet?report=card", link));
        } else if ("card".equals(report)) {
            out.println(preview.getInfoAvtootvet(ao));
        }
    }
%>
</body></html>
