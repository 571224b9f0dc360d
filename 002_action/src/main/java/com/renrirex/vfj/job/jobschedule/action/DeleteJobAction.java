/*
 * Deletes a job named by the "className" request parameter. JobBo removes the stored record first.
 * Only if that succeeds does JobManager cancel the job's schedule, and then its entry is removed
 * from JobManager.pool. A false result from deleteJob, or a DefaultDeleteException for a job that
 * may not be deleted, saves a global error and returns to the mapping's input page. Otherwise
 * control forwards to "success".
 */
package com.renrirex.vfj.job.jobschedule.action;

import com.renrirex.vfj.job.handler.JobManager;
import com.renrirex.vfj.job.jobschedule.bo.JobBo;
import com.renrirex.vfj.job.jobschedule.dao.DefaultDeleteException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 根据Job的名字删除Job
 */
public class DeleteJobAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		ActionErrors errors = new ActionErrors();
		Logger logger = Logger.getLogger(DeleteJobAction.class);

		String mappingStr = "success";
		try {
			HttpSession session = request.getSession(true);
			ArrayList joblist = (ArrayList) session.getAttribute("JobList");
			String className = request.getParameter("className");
			// A missing parameter becomes the empty string, so the JobBo and JobManager calls
			// below never receive null.
			if (className == null) {
				className = "";
			}
			JobBo jobBo = new JobBo();
			// The schedule is cancelled only after the stored record is gone. When deleteJob
			// returns false, the running schedule and the pool entry are left as they were.
			if (jobBo.deleteJob(className)) {
				JobManager.getInstance().cancelSchedule(className);
			} else {
				ActionError error = new ActionError("job.error.deleteJob.failure");
				errors.add(ActionErrors.GLOBAL_ERROR, error);
				this.saveErrors(request, errors);
				return mapping.getInputForward();
			}
			// Reached only after a successful delete, because the failure branch has already
			// returned.
			JobManager.pool.remove(className);
		} catch (DefaultDeleteException e) {
			ActionError error = new ActionError("job.error.deleteDefaultJob");
			errors.add(ActionErrors.GLOBAL_ERROR, error);
			this.saveErrors(request, errors);
			logger.warn(e);
			return mapping.getInputForward();
		}
		return mapping.findForward(mappingStr);

	}

	/**
	 * Destroy method
	 */
	public void destroy() {
	}

}
