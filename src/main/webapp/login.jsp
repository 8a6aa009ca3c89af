<%-- FORM login (web.xml): the container checks the user against its realm. --%>
<%@ page contentType="text/html; charset=ISO-8859-1" %>
<html><head><title>Concert - Log in</title></head><body>
<h2>Concert: log in</h2>
<% if (request.getParameter("failed") != null) { %><p class="error">Unknown user or wrong password.</p><% } %>
<form method="post" action="j_security_check">
 <p>User <input type="text" name="j_username"/></p>
 <p>Password <input type="password" name="j_password"/></p>
 <p><input type="submit" value="Log in"/></p>
</form>
</body></html>
