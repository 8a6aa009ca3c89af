<% String title = "Data set configuration"; %><%@ include file="header.jspf" %>
<%@ include file="tree.jspf" %>
<html:form action="/deviceConfig">
<table>
<tr><td>Data set</td><td><bean:write name="DeviceConfigForm" property="dataSetID"/> (controller <bean:write name="DeviceConfigForm" property="gatewayID"/>)</td></tr>
<tr><td>Description</td><td><html:text property="descriptionDs" size="60"/></td></tr>
<tr><td>Access (dsa id)</td><td><html:text property="dsaId"/></td></tr>
<tr><td>URI</td><td><html:text property="dataSetUri" size="60"/></td></tr>
<tr><td>Schema file</td><td><html:text property="dataSetSchemaFile" size="60"/></td></tr>
<tr><td>Session concurrency</td><td><html:text property="sessionConcurrency"/></td></tr>
<tr><td>Session type</td><td><html:text property="sessionType"/></td></tr>
<tr><td>Max sessions</td><td><bean:write name="DeviceConfigForm" property="maxSessionss"/></td></tr>
<tr><td>Retry attempts</td><td><html:text property="numRetryAttempts"/></td></tr>
<tr><td>Retry interval</td><td><html:text property="retryAttemptInterval"/></td></tr>
<tr><td>Remote file size checks</td><td><html:text property="numRemoteFileSizeChecks"/></td></tr>
<tr><td>Remote file size check interval</td><td><html:text property="remoteFileSizeCheckInterval"/></td></tr>
<tr><td>Uncompressed files kept</td><td><html:text property="numUncompressedFilesToKeep"/></td></tr>
<tr><td>Zipped files kept</td><td><html:text property="numZippedFilesToKeep"/></td></tr>
<tr><td>Monitored locations</td><td><logic:iterate id="l" name="DeviceConfigForm" property="monitoredLocationNames"><bean:write name="l" property="name"/> </logic:iterate>
 <html:text property="newMonitoredLocation"/> <html:submit property="method" value="addMonitoredLocation"/></td></tr>
</table>
<p><html:submit property="method" value="checkAndSave"/> <html:submit property="method" value="redisplay"/></p>
</html:form>
</body></html>
