<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Reply</title></head>
<body>
<p>Code <span id="retCode">${retCode}</span>, request length <span id="reqLen">${reqLen}</span></p>
</body>
</html>
