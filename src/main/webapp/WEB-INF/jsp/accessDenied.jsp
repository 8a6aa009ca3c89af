<%@ page contentType="text/html; charset=ISO-8859-1" %>
<html><head><title>Concert - Access denied</title></head><body>
<h2>Access denied</h2>
<p>This user has none of the roles solutionViewer, solutionAdministrator, solutionManager or platformManager,
and has been logged out.</p>
<p><a href="index.jsp">Log in as another user</a></p>
</body></html>
