<% String title = "Data set configuration (read only)"; %><%@ include file="header.jspf" %>
<%@ include file="tree.jspf" %>
<table>
<tr><td>Data set</td><td><bean:write name="DeviceConfigForm" property="dataSetID"/> (controller <bean:write name="DeviceConfigForm" property="gatewayID"/>)</td></tr>
<tr><td>Description</td><td><bean:write name="DeviceConfigForm" property="descriptionDs"/></td></tr>
<tr><td>Access (dsa id)</td><td><bean:write name="DeviceConfigForm" property="dsaId"/></td></tr>
<tr><td>URI</td><td><bean:write name="DeviceConfigForm" property="dataSetUri"/></td></tr>
<tr><td>Schema file</td><td><bean:write name="DeviceConfigForm" property="dataSetSchemaFile"/></td></tr>
<tr><td>Session concurrency</td><td><bean:write name="DeviceConfigForm" property="sessionConcurrency"/></td></tr>
<tr><td>Session type</td><td><bean:write name="DeviceConfigForm" property="sessionType"/></td></tr>
<tr><td>Max sessions</td><td><bean:write name="DeviceConfigForm" property="maxSessionss"/></td></tr>
<tr><td>Retry attempts</td><td><bean:write name="DeviceConfigForm" property="numRetryAttempts"/></td></tr>
<tr><td>Retry interval</td><td><bean:write name="DeviceConfigForm" property="retryAttemptInterval"/></td></tr>
</table>
</body></html>
