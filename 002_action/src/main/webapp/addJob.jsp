<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>Add a job</title></head>
<body>
<h1>Add a job</h1>
<html:errors/>
<html:form action="/saveAddNewJob">
<table>
<tr><td>Class name</td><td><html:text property="className" size="60"/></td></tr>
<tr><td>Kind</td><td><html:select property="optTypeValue"><html:options collection="OptList" property="codeValue" labelProperty="codeDesc"/></html:select></td></tr>
<tr><td>Begin date (yyyy-MM-dd)</td><td><html:text property="beginDateDesc"/></td></tr>
<tr><td>Delay (seconds)</td><td><html:text property="delayValue"/></td></tr>
<tr><td>Period (seconds)</td><td><html:text property="periodValue"/></td></tr>
<tr><td>Description</td><td><html:text property="jobDesc" size="60"/></td></tr>
</table>
<html:submit value="Save"/>
<html:link page="/getJobList.do">Back to the list</html:link>
</html:form>
</body>
</html>
