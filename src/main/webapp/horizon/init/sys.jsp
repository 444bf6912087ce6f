<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
<% if ("3".equals(request.getParameter("loadFlag"))) { %>
<p>产品授权证书已过期, 或License文件不存在或者与产品信息不符合</p>
<% } else { %>
<p>数据库还未初始化</p>
<% } %>
</body>
</html>
