/*
 * Stores a new job from the submitted form through JobBo.insertJob. Success forwards to "success".
 * A false result, or a ClassNameDupException for a class name already defined, forwards to
 * "failure" with the matching global error. Nothing is scheduled here; the job starts only when
 * LoadJobAction loads it.
 */
package com.renrirex.vfj.job.jobschedule.action;

import com.renrirex.vfj.job.jobschedule.bo.JobBo;
import com.renrirex.vfj.job.jobschedule.dao.ClassNameDupException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 快存“加入新Job”
 */
public class SaveAddNewJobAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		ActionErrors errors = new ActionErrors();
		Logger logger = Logger.getLogger(SaveAddNewJobAction.class);
		String mappingStr = "";
		try {
			// This only ensures a session exists; the returned session is not used.
			request.getSession(true);
			JobBo jobBo = new JobBo();
			// The form is passed through as a plain ActionForm. JobBo reads its fields.
			if (jobBo.insertJob(form)) {
				mappingStr = "success";
			} else {
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("job.error.addJob.failure"));
				mappingStr = "failure";
			}
		} catch (ClassNameDupException e) {
			ActionError error = new ActionError("job.error.className.DupDef");
			errors.add(ActionErrors.GLOBAL_ERROR, error);
			// The duplicate is logged as an error even though the user gets a normal message for
			// it.
			logger.error(e);
			mappingStr = "failure";

		}
		this.saveErrors(request, errors);
		// mappingStr starts as "", but each path through the try and the catch sets it before this
		// line. Unchecked exceptions escape without reaching here.
		return mapping.findForward(mappingStr);

	}

	/**
	 * Destroy method
	 */
	public void destroy() {
	}

}
