<% String title = "Domain data"; %><%@ include file="header.jspf" %>
<html:form action="/getDomainData">
<p>Agent <html:select property="curDomain"><html:options property="domains"/></html:select> <html:submit value="show"/></p>
</html:form>
<table border="1"><tr><th>Time</th><th>Id</th><th>Class</th><th>Instance</th><th>Severity</th><th>Problem</th><th>Text</th><th>Clearance</th></tr>
<% com.brivatec.invobroker.event.Event[] events = (com.brivatec.invobroker.event.Event[]) request.getAttribute("events");
   for (int i = 0; events != null && i < events.length; i++) { com.brivatec.invobroker.event.Event e = events[i]; %>
<tr><td><%= h(e.getTimestamp()) %></td><td><%= h(e.getId()) %></td><td><%= h(e.getMoc()) %></td><td><%= h(e.getMoi()) %></td>
<td><%= h(e.getPerceivedSeverity()) %></td><td><%= h(e.getSpecificProblem()) %></td><td><%= h(e.getAdditionalText()) %></td><td><%= e.getClearance() %></td></tr>
<% } %></table>
</body></html>
