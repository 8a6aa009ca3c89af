<% String title = "Monitor"; %><%@ include file="header.jspf" %>
<p>Choose an agent to search its logs.</p>
<%@ include file="tree.jspf" %>
<logic:present name="MonitorDisplayForm" property="logFileNames">
<h3>Agent <bean:write name="MonitorDisplayForm" property="selectedId"/></h3>
<html:form action="/refreshMonitorSearchDisplay">
<p>Log file <html:select property="currentSourceLogFile"><html:options property="logFileNames"/></html:select>
 Tag <html:select property="logTag"><html:options property="logTags"/></html:select>
 Text <html:text property="searchText"/> <html:submit value="search"/></p>
</html:form>
<pre><bean:write name="MonitorDisplayForm" property="summaryLogData"/></pre>
</logic:present>
</body></html>
