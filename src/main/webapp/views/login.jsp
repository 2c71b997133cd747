<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Login</title></head>
<body>
<p>Welcome <span id="operName">${operName}</span> (${operId}, ${deptId})</p>
</body>
</html>
