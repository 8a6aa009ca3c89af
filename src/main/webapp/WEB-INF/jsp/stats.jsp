<% String title = "Statistics"; %><%@ include file="header.jspf" %>
<% List stats = (List) request.getAttribute("StatsForm"); if (stats != null) items(out, stats); %>
</body></html>
