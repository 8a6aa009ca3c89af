<% String title = "Concert"; %><%@ include file="header.jspf" %>
<p>Connected to the system manager. Choose a page above.</p>
</body></html>
