<% String title = "Solution configuration (read only)"; %><%@ include file="header.jspf" %>
<%@ include file="tree.jspf" %>
<table>
<tr><td>Solution</td><td><bean:write name="SolutionConfigForm" property="id"/></td></tr>
<tr><td>Description</td><td><bean:write name="SolutionConfigForm" property="description"/></td></tr>
<tr><td>Agents</td><td><bean:write name="SolutionConfigForm" property="finalSolutionIgIds"/></td></tr>
<tr><td>Users</td><td><bean:write name="SolutionConfigForm" property="finalSolutionUsers"/></td></tr>
</table>
</body></html>
