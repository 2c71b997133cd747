<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>${appName} accounts</title></head>
<body>
<h1>${appName}: accounts of <% for (Object n : (java.util.List) request.getAttribute("names")) { pageContext.setAttribute("n", n); %>${n.name}<% } %></h1>
<p>Total: <span id="total">${total}</span></p>
<table>
  <tr><th>Account</th><th>Name</th><th>Type</th><th>Balance</th></tr>
<% for (Object row : (java.util.List) request.getAttribute("rows")) { pageContext.setAttribute("row", row); %>
  <tr><td>${row.id}</td><td>${row.name}</td><td>${_DIC_acctType[row.type]}</td><td>${row.balance}</td></tr>
<% } %>
</table>
</body>
</html>
