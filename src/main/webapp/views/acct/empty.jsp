<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>No accounts</title></head>
<body>
<p>No account matches <% for (Object n : (java.util.List) request.getAttribute("names")) { pageContext.setAttribute("n", n); %>${n.name}<% } %>.</p>
</body>
</html>
