/*
 * Stops a running job chosen from the session's "JobList". It uses the same index fallback, bounds
 * check and class-name match as LoadJobAction. A job whose stored flag is 0, or that has no entry
 * in JobManager.pool, is refused as not loaded. Otherwise its schedule is cancelled, its pool
 * entry is removed, and JobBo resets the load flag to 0 with a null load time. Any exception is
 * logged and reported as "job.error.unload.failure", and the forward is still "success".
 */
package com.renrirex.vfj.job.jobschedule.action;

import com.renrirex.vfj.job.handler.JobManager;
import com.renrirex.vfj.job.jobschedule.bean.JobBean;
import com.renrirex.vfj.job.jobschedule.bo.JobBo;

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
 * 卸载Job
 */
public class UnLoadJobAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		ActionErrors errors = new ActionErrors();

		Logger logger = Logger.getLogger(UnLoadJobAction.class);
		String mappingStr = "success";
		try {
			HttpSession session = request.getSession(true);

			JobBo jobBo = new JobBo();
			String className = request.getParameter("className");
			if (className == null) {
				className = "";
			}
			// Without the parameter, the index last stored by a load or unload in this session is
			// reused.
			String index = request.getParameter("index");
			if (index == null) {
				index = (String) session.getAttribute("JobIndex");
			}
			if (index == null || index.equals("")) {
				return mapping.getInputForward();
			}
			// Stored before parsing, so even an invalid value is kept for the next request.
			session.setAttribute("JobIndex", index);
			int i = 0;
			try {
				i = Integer.parseInt(index);
			} catch (Exception ee) {
				logger.error(ee);
				return mapping.getInputForward();
			}
			ArrayList jobList = (ArrayList) session.getAttribute("JobList");
			if (jobList == null || i >= jobList.size())
				return mapping.getInputForward();
			JobBean jobBean = (JobBean) jobList.get(i);
			// Guards against a session list that no longer matches the page: the row at this index
			// must name the same class.
			if (!className.equals(jobBean.getClassName()))
				return mapping.getInputForward();
			int openflag = jobBean.getOpenFlag();
			// Either check alone refuses the unload. A job flagged open in storage but missing
			// from the pool is rejected here with the same message, and its flag stays 1.
			if (openflag == 0) {
				ActionError error = new ActionError(
						"job.error.load.class.noload");
				errors.add(ActionErrors.GLOBAL_ERROR, error);
				this.saveErrors(request, errors);
				return mapping.getInputForward();
			}

			// The pool entry is what the cancel and remove below act on, so without it there is
			// nothing in memory to stop.
			if (JobManager.pool.get(className) == null) {
				ActionError error = new ActionError(
						"job.error.load.class.noload");
				errors.add(ActionErrors.GLOBAL_ERROR, error);
				this.saveErrors(request, errors);
				return mapping.getInputForward();
			}
			// 取消定时任务
			JobManager.getInstance().cancelSchedule(className);

			// remove pool中的类
			JobManager.pool.remove(className);

			// 将加载标志置为 0,加载时间置为 null
			jobBo.updateLoadField(className, 0, null);
		} catch (Exception e) {
			// Failures from cancelSchedule or updateLoadField land here. Any steps that ran before
			// the failure are not undone.
			logger.error(e);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("job.error.unload.failure"));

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
