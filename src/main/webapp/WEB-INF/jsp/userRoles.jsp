<% String title = "User roles"; %><%@ include file="header.jspf" %>
<% com.brivatec.invobroker.struts.forms.UserRoleConfigForm form = (com.brivatec.invobroker.struts.forms.UserRoleConfigForm) session.getAttribute("UserRoleConfigForm"); %>
<table border="1"><tr><th>Role</th><th>Users</th></tr>
<% for (Object role : new TreeSet(form.getRoleUserMap().keySet())) { Map users = (Map) form.getRoleUserMap().get(role); %>
<tr><td><a href="userRolesConfig.do?method=redisplay&amp;currentRole=<%= h(role) %>"><%= h(role) %></a></td><td><%= keys(users) %></td></tr>
<% } %></table>
<h3>Role <bean:write name="UserRoleConfigForm" property="currentRole"/></h3>
<p>Users: <% for (Object u : new TreeSet(form.getCurrentUsersMap().keySet())) { %>
<a href="userRolesConfig.do?method=redisplay&amp;currentUser=<%= h(u) %>"><%= h(u) %></a> <% } %></p>
<logic:present name="UserRoleConfigForm" property="currentUserParams">
<h3>User <bean:write name="UserRoleConfigForm" property="currentUser"/></h3>
<p>Roles: <bean:write name="UserRoleConfigForm" property="currentUserRoles"/>; other roles: <bean:write name="UserRoleConfigForm" property="currentAvailableRoles"/></p>
<html:form action="/userRolesConfig">
<p>Roles (a||b) <html:text property="finalUserRoles" size="60"/></p>
<p><html:submit property="method" value="save"/> <html:submit property="method" value="redisplay"/></p>
</html:form>
</logic:present>
</body></html>
