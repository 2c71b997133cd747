<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Dictionary</title></head>
<body>
<ul>
<% java.util.Map dict = (java.util.Map) session.getAttribute("dict");
   for (Object key : dict.keySet()) { pageContext.setAttribute("key", key); %>
  <li>${key}: ${sessionScope.dict[key]}</li>
<% } %>
</ul>
</body>
</html>
