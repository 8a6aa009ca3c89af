<% String title = "Solution configuration"; %><%@ include file="header.jspf" %>
<%@ include file="tree.jspf" %>
<% com.brivatec.invobroker.struts.forms.SolutionConfigForm form = (com.brivatec.invobroker.struts.forms.SolutionConfigForm) session.getAttribute("SolutionConfigForm"); %>
<html:form action="/solutionConfig">
<table>
<tr><td>Solution</td><td><bean:write name="SolutionConfigForm" property="id"/></td></tr>
<tr><td>Description</td><td><html:text property="description" size="60"/></td></tr>
<tr><td>Agents (a||b)</td><td><html:text property="finalSolutionIgIds" size="60"/></td></tr>
<tr><td>Other agents</td><td><%= keys(form.getAvailableIgIds()) %></td></tr>
<tr><td>Users (a||b)</td><td><html:text property="finalSolutionUsers" size="60"/></td></tr>
<tr><td>Other users</td><td><%= keys(form.getAvailableUsers()) %></td></tr>
</table>
<p><html:submit property="method" value="save"/> <html:submit property="method" value="redisplay"/></p>
</html:form>
</body></html>
