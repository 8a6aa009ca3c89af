<% String title = "Configure"; %><%@ include file="header.jspf" %>
<p>Choose a solution, an agent, a controller or a data set.</p>
<%@ include file="tree.jspf" %>
</body></html>
