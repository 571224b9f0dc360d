/*
 * Fetches the jobs matching the submitted form through JobBo.getExistJob and stores the list in
 * the session as "JobList". Control then always forwards to "success".
 */
package com.renrirex.vfj.job.jobschedule.action;

import com.renrirex.vfj.job.jobschedule.bo.JobBo;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 取得所有的Job列表,过滤方式是根据Job名字和Job状态
 */
public class GetJobListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		ActionErrors errors = new ActionErrors();

		Logger logger = Logger.getLogger(GetJobListAction.class);
		String mappingStr = "";

		HttpSession session = request.getSession(true);
		JobBo jobBo = new JobBo();
		// There is no try block here. Any unchecked exception from getExistJob propagates to the
		// Struts request processor instead of becoming an ActionError.
		ArrayList joblist = jobBo.getExistJob(form);
		// LoadJobAction and UnLoadJobAction later pick a row from this list by its position
		// ("index"). The list's order therefore has to match the rows shown on the page.
		session.setAttribute("JobList", joblist);
		mappingStr = "success";
		return mapping.findForward(mappingStr);

	}

	/**
	 * Destroy method
	 */
	public void destroy() {
	}

}
