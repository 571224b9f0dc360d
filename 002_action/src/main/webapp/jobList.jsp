<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Jobs</title></head>
<body>
<h1>Jobs</h1>
<html:errors/>
<p><html:link page="/addNewJob.do">Add a job</html:link></p>
<table border="1">
<tr><th>Class</th><th>Kind</th><th>Begin date</th><th>Delay</th><th>Period</th><th>Open</th><th>Load time</th><th>Description</th><th></th></tr>
<logic:iterate id="job" name="JobList" scope="session" indexId="i">
<tr>
<td><bean:write name="job" property="className"/></td>
<td><bean:write name="job" property="optTypeDesc"/></td>
<td><bean:write name="job" property="beginDateDesc"/></td>
<td><bean:write name="job" property="delayDesc"/></td>
<td><bean:write name="job" property="periodDesc"/></td>
<td><bean:write name="job" property="openDesc"/></td>
<td><bean:write name="job" property="loadDateDesc"/></td>
<td><bean:write name="job" property="jobDesc"/></td>
<td>
<html:link page="/modify.do" paramId="className" paramName="job" paramProperty="className">modify</html:link>
<html:link page="/deleteJob.do" paramId="className" paramName="job" paramProperty="className">delete</html:link>
<html:link page="/loadJob.do" paramId="className" paramName="job" paramProperty="className" indexed="true">load</html:link>
<html:link page="/unLoadJob.do" paramId="className" paramName="job" paramProperty="className" indexed="true">unload</html:link>
</td>
</tr>
</logic:iterate>
</table>
<p>
<a href="getJobList.do?curPage=${TurnPageForm.curPage - 1}">previous</a>
page ${TurnPageForm.curPage}
<a href="getJobList.do?curPage=${TurnPageForm.curPage + 1}">next</a>
</p>
</body>
</html>
