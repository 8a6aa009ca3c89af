<%@ page contentType="text/html; charset=ISO-8859-1" %>
<html><head><title>Concert - Logged out</title></head><body>
<h2>You have logged out</h2>
<p><a href="index.jsp">Log in again</a></p>
</body></html>
