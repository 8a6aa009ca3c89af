<% String title = "Controller configuration (read only)"; %><%@ include file="header.jspf" %>
<%@ include file="tree.jspf" %>
<table>
<tr><td>Controller</td><td><bean:write name="GatewayConfigForm" property="controllerID"/></td></tr>
<tr><td>Description</td><td><bean:write name="GatewayConfigForm" property="description"/></td></tr>
<tr><td>Schedule (cron)</td><td><bean:write name="GatewayConfigForm" property="schedule"/></td></tr>
<tr><td>Poll interval (s)</td><td><bean:write name="GatewayConfigForm" property="pollInterval"/></td></tr>
<tr><td>Data sets</td><td><bean:write name="GatewayConfigForm" property="finalDeviceIds"/></td></tr>
</table>
</body></html>
