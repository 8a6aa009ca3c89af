<% String title = "Agent configuration"; %><%@ include file="header.jspf" %>
<%@ include file="tree.jspf" %>
<% com.brivatec.invobroker.struts.forms.AgentConfigForm form = (com.brivatec.invobroker.struts.forms.AgentConfigForm) session.getAttribute("AgentConfigForm"); %>
<html:form action="/agentConfig">
<table>
<tr><td>Agent</td><td><bean:write name="AgentConfigForm" property="agent.agentID"/> (<bean:write name="AgentConfigForm" property="agent.type"/>)</td></tr>
<tr><td>Description</td><td><html:text property="agent.description" size="60"/></td></tr>
<tr><td>Log level</td><td><html:select property="agent.logLevel"><html:options property="logLevels"/></html:select></td></tr>
<tr><td>Behaviour</td><td><html:select property="agent.behaviour"><html:options property="behaviourModes"/></html:select></td></tr>
<tr><td>Log directory</td><td><html:text property="agent.logDirectory" size="60"/></td></tr>
<tr><td>Max log file size</td><td><html:text property="maxLogFileSize"/></td></tr>
<tr><td>Max log backups</td><td><html:text property="maxLogBackups"/></td></tr>
<tr><td>Input controllers (a||b)</td><td><html:text property="finalInCtrlIds" size="60"/> other: <%= keys(form.getAvailableInCtrlIds()) %></td></tr>
<tr><td>Integration controller</td><td><bean:write name="AgentConfigForm" property="agent.integrationController"/></td></tr>
<tr><td>Output controllers (a||b)</td><td><html:text property="finalOutCtrlIds" size="60"/> other: <%= keys(form.getAvailableOutCtrlIds()) %></td></tr>
<logic:present name="AgentConfigForm" property="agentParams"><logic:iterate id="p" name="AgentConfigForm" property="agentParams">
<tr><td>Parameter</td><td><bean:write name="p" property="value"/></td></tr></logic:iterate></logic:present>
</table>
<p><html:submit property="method" value="checkAndSave"/> <html:submit property="method" value="redisplay"/></p>
</html:form>
</body></html>
