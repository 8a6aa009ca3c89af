<% String title = "Runtime info"; %><%@ include file="header.jspf" %>
<pre><%= h(request.getAttribute("RuntimeInfoForm")) %></pre>
</body></html>
