<% String title = "Agent configuration (read only)"; %><%@ include file="header.jspf" %>
<%@ include file="tree.jspf" %>
<table>
<tr><td>Agent</td><td><bean:write name="AgentConfigForm" property="agent.agentID"/> (<bean:write name="AgentConfigForm" property="agent.type"/>)</td></tr>
<tr><td>Description</td><td><bean:write name="AgentConfigForm" property="agent.description"/></td></tr>
<tr><td>Log level</td><td><bean:write name="AgentConfigForm" property="agent.logLevel"/></td></tr>
<tr><td>Behaviour</td><td><bean:write name="AgentConfigForm" property="agent.behaviour"/></td></tr>
<tr><td>Log directory</td><td><bean:write name="AgentConfigForm" property="agent.logDirectory"/></td></tr>
<tr><td>Max log file size</td><td><bean:write name="AgentConfigForm" property="maxLogFileSize"/></td></tr>
<tr><td>Max log backups</td><td><bean:write name="AgentConfigForm" property="maxLogBackups"/></td></tr>
<tr><td>Input controllers</td><td><bean:write name="AgentConfigForm" property="finalInCtrlIds"/></td></tr>
<tr><td>Integration controller</td><td><bean:write name="AgentConfigForm" property="agent.integrationController"/></td></tr>
<tr><td>Output controllers</td><td><bean:write name="AgentConfigForm" property="finalOutCtrlIds"/></td></tr>
</table>
</body></html>
