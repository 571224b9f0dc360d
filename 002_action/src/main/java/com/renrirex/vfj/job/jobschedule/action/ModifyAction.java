/*
 * Opens the modify-job page. It looks up the stored job by the "className" parameter through
 * JobBo, falling back to an empty JobForm when nothing is found. The form is placed in the request
 * or the session according to the mapping's scope. It also refreshes the operation-type list in
 * the session as "OptList". Any exception is logged and reported as "error.db.connect", but the
 * forward is still "success".
 */
package com.renrirex.vfj.job.jobschedule.action;

import com.renrirex.vfj.job.jobschedule.bo.JobBo;
import com.renrirex.vfj.job.jobschedule.form.JobForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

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
 * 打开“修改Job”的页面
 */
public class ModifyAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		ActionErrors errors = new ActionErrors();
		Logger logger = Logger.getLogger(ModifyAction.class);
		String mappingStr = "success";

		try {
			HttpSession session = request.getSession(true);
			ArrayList joblist = (ArrayList) session.getAttribute("JobList");
			String className = request.getParameter("className");
			if (className == null) {
				className = "";
			}
			JobForm myform = null;
			JobBo jobBo = new JobBo();
			myform = jobBo.getJobFormByName(className);
			// With an unknown or empty class name the page opens with a blank form instead of
			// failing.
			if (myform == null) {
				myform = new JobForm();
			}
			// The attribute name "JobForm" is where this prefilled form is stored for the page. A
			// scope of "request" puts it in the request. Any other value, including a null scope,
			// puts it in the session.
			if ("request".equals(mapping.getScope())) {
				request.setAttribute("JobForm", myform);
			} else {
				session.setAttribute("JobForm", myform);
			}
			Collection optlist = jobBo.getOptTypeList();
			session.setAttribute("OptList", optlist);
			mappingStr = "success";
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
