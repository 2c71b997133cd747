<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Input error</title></head>
<body>
<h1>Input error</h1>
<ul>
<% java.util.List items = (java.util.List) request.getAttribute("ValidateResultItems");
   if (items != null) for (Object item : items) { pageContext.setAttribute("item", item); %>
  <li>${item.key}</li>
<% } %>
</ul>
</body>
</html>
