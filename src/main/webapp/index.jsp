<%-- The entry: the system manager is looked up, then the main page is shown. --%>
<% response.sendRedirect("initialiseIms.do"); %>
