<%@ page contentType="text/html; charset=UTF-8" import="ru.brarenia.service.*" %>
<%
    Ftp_old ftp = (Ftp_old) application.getAttribute("ftpOld");
    String file = request.getParameter("file");
    String encoding = request.getParameter("encoding");
%>
<html><head><title>FTP</title></head><body>
<h1>Загрузка файла по FTP</h1>
<form method="get" action="ftpOld">Сервер <input name="host" value="127.0.0.1"> Пользователь <input name="user">
Пароль <input name="password" type="password"> Файл <input name="file"> Кодировка <input name="encoding"> <input type="submit" value="Загрузить"></form>
<%
    if (file != null) {
        ftp.connect(request.getParameter("host"), request.getParameter("user"), request.getParameter("password"));
        String text = ftp.isError() ? null : (encoding == null || encoding.length() == 0) ? ftp.getFileASCII(file) : ftp.getFileASCIIEncoding(file, encoding);
        if (ftp.isError()) {
%><p>Ошибка: <%= ftp.getLastError() %></p><%
        } else {
%><pre><%= text %></pre><%
        }
        ftp.close();
    }
%>
</body></html>
