<% String title = "Error"; %><%@ include file="header.jspf" %>
<logic:present name="ERROR_MESSAGE"><p class="error"><bean:write name="ERROR_MESSAGE"/></p></logic:present>
<% Throwable failure = (Throwable) request.getAttribute(org.apache.struts.Globals.EXCEPTION_KEY);
   if (failure != null) { %><p><%= h(failure) %></p><% } %>
<p><a href="initialiseIms.do">Start again</a></p>
</body></html>
