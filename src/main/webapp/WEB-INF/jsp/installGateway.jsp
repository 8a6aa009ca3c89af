<% String title = "Install an agent"; %><%@ include file="header.jspf" %>
<form method="post" action="installGateway.do">
<p>Agent file (agent.properties, a path on the system manager's host; its folder is installed)
 <input type="text" name="installFile" size="60"/></p>
<p><input type="radio" name="installAction" value="install" checked="checked"/> install
 <input type="radio" name="installAction" value="installAndStart"/> install and start</p>
<p><input type="submit" value="install"/></p>
</form>
</body></html>
