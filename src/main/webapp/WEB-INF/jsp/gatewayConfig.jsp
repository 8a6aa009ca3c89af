<% String title = "Controller configuration"; %><%@ include file="header.jspf" %>
<%@ include file="tree.jspf" %>
<% com.brivatec.invobroker.struts.forms.GatewayConfigForm form = (com.brivatec.invobroker.struts.forms.GatewayConfigForm) session.getAttribute("GatewayConfigForm"); %>
<html:form action="/gatewayConfig">
<table>
<tr><td>Controller</td><td><bean:write name="GatewayConfigForm" property="controllerID"/></td></tr>
<tr><td>Description</td><td><html:text property="description" size="60"/></td></tr>
<tr><td>Schedule (cron)</td><td><html:text property="schedule" size="40"/></td></tr>
<tr><td>Poll interval (s)</td><td><html:text property="pollInterval"/></td></tr>
<tr><td>Data sets (a||b)</td><td><html:text property="finalDeviceIds" size="60"/> other: <%= keys(form.getAvailableDeviceIds()) %></td></tr>
</table>
<p><html:submit property="method" value="checkAndSave"/> <html:submit property="method" value="redisplay"/></p>
</html:form>
</body></html>
