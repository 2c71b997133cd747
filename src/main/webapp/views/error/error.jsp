<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p>Code: <span id="errorCode">${_ErrorCode}</span></p>
<p>Message: <span id="errorMessage">${_ErrorMessage}</span></p>
</body>
</html>
