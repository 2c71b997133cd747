<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Account opened</title></head>
<body>
<p>Account <span id="acctId">${acctId}</span> saved.</p>
</body>
</html>
