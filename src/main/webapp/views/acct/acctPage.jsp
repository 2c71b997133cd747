<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>${appName} - ${bankName}</title></head>
<body>
<p>Total: <span id="total">${page.total}</span></p>
<table>
  <tr><th>Account</th><th>Name</th><th>Type</th><th>Opened</th></tr>
<% for (Object row : (java.util.List) request.getAttribute("rows")) { pageContext.setAttribute("row", row); %>
  <tr><td>${row.id}</td><td>${row.name}</td><td>${row.type}</td><td>${row.openDate}</td></tr>
<% } %>
</table>
</body>
</html>
