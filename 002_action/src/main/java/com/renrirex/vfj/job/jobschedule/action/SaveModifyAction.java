/*
 * Saves edits to a job from the submitted form through JobBo.modifyJob. When the save succeeds,
 * the job named by the "className" parameter is cancelled and removed from JobManager.pool. It is
 * then no longer running under its old settings and has to be loaded again. Both outcomes add a
 * message under the global key and forward to "success". Exceptions are logged as
 * "error.db.connect".
 */
package com.renrirex.vfj.job.jobschedule.action;

import com.renrirex.vfj.job.handler.JobManager;
import com.renrirex.vfj.job.jobschedule.bo.JobBo;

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
 * 快存“修改Job”
 */
public class SaveModifyAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		ActionErrors errors = new ActionErrors();
		Logger logger = Logger.getLogger(SaveModifyAction.class);
		String mappingStr = "success";
		try {
			request.getSession(true);
			JobBo jobBo = new JobBo();
			// The job to cancel is named by this request parameter, not by the form. An empty or
			// different name leaves the edited job's schedule in place.
			String className = request.getParameter("className");
			if (className == null) {
				className = "";
			}
			if (jobBo.modifyJob(form)) {
				// Cancelling comes after the save has succeeded. A failed save leaves the running
				// schedule and the pool entry untouched.
				JobManager.getInstance().cancelSchedule(className);
				JobManager.pool.remove(className);
                // The success notice also goes through ActionErrors, so the page shows it in the
                // same place as failures.
                ActionError error = new ActionError("job.error.modifyJob.success");
                errors.add(ActionErrors.GLOBAL_ERROR, error);
			}else{
                ActionError error = new ActionError("job.error.modifyJob.failure");
                errors.add(ActionErrors.GLOBAL_ERROR, error);
			}
		} catch (Exception e) {
			ActionError error = new ActionError("error.db.connect");
			errors.add(ActionErrors.GLOBAL_ERROR, error);
			logger.error(e);

		}
		this.saveErrors(request, errors);
		return mapping.findForward(mappingStr);

	}

	/**
	 * Destroy method
	 */
	public void destroy() {
	}

}
