<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Upload</title></head>
<body>
<p>Note: <span id="note">${note}</span></p>
<p>File: <span id="fileName">${doc.fileName}</span> . <span id="extension">${doc.extension}</span>,
  <span id="length">${doc.length}</span> bytes, <span id="type">${doc.type}</span></p>
<p>Read: <span id="status">${sessionScope._RequestStatus.fileName} ${sessionScope._RequestStatus.uploadSize}</span></p>
</body>
</html>
