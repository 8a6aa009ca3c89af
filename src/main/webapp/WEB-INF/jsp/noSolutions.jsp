<% String title = "No solutions"; %><%@ include file="header.jspf" %>
<p>There is no solution for this user.</p>
</body></html>
