<% String title = "Alarms"; %><%@ include file="header.jspf" %>
<table border="1"><tr><th>Time</th><th>Type</th><th>Source</th><th>Message</th></tr>
<% javax.management.Notification[] alarms = (javax.management.Notification[]) request.getAttribute("AlarmListForm");
   for (int i = 0; alarms != null && i < alarms.length; i++) { %>
<tr><td><%= h(new Date(alarms[i].getTimeStamp())) %></td><td><%= h(alarms[i].getType()) %></td>
<td><%= h(alarms[i].getSource()) %></td><td><%= h(alarms[i].getMessage()) %></td></tr>
<% } %></table>
</body></html>
