<% String title = "Status overview"; %><%@ include file="header.jspf" %>
<p>Solution, agent, controller: state | status | data sets</p>
<% List states = (List) request.getAttribute("SolutionStatesOverviewForm1"); if (states != null) items(out, states); %>
</body></html>
