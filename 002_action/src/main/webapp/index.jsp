<jsp:forward page="/getJobList.do"/>
