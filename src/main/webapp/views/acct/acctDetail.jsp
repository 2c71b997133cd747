<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Account ${acct.id}</title></head>
<body>
<h1>Account <span id="acctId">${acct.id}</span></h1>
<p>Name: <span id="acctName">${acct.name}</span></p>
<p>Balance: <span id="balance">${row.balance}</span>, opened <span id="openDate">${row.open_date}</span></p>
</body>
</html>
