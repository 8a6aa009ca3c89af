<% String title = "Control"; %><%@ include file="header.jspf" %>
<p>Select agents, or controllers, in the tree (a second click on one takes it out), then choose an operation.</p>
<%@ include file="tree.jspf" %>
<html:form action="/gatewayControl">
<p>Selected<logic:present name="ControlDisplayForm"> (<bean:write name="ControlDisplayForm" property="selectedTypeForm"/>)</logic:present>:
<logic:present name="ControlDisplayForm"><logic:notEmpty name="ControlDisplayForm" property="selectedGatewayIds">
<logic:iterate id="selectedId" name="ControlDisplayForm" property="selectedGatewayIds"><b><bean:write name="selectedId"/></b> </logic:iterate>
</logic:notEmpty></logic:present>
<a href="updateControlDisplay.do?selectedType=removeAll">clear selection</a></p>
<p><html:submit property="method" value="audit"/> <html:submit property="method" value="start"/>
<html:submit property="method" value="stop"/> <html:submit property="method" value="restart"/>
<html:submit property="method" value="activate"/> <html:submit property="method" value="deactivate"/>
<html:submit property="method" value="sync"/></p>
</html:form>
</body></html>
