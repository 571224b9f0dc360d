/*
 * Prepares the add-new-job page. It loads the operation-type list from JobBo and stores it in the
 * session as "OptList", then forwards to "success". If loading throws, the exception is logged and
 * a global "error.db.connect" error is queued. The forward is still "success" in that case, so the
 * page can be shown without a current OptList.
 */
package com.renrirex.vfj.job.jobschedule.action;

import com.renrirex.vfj.job.jobschedule.bo.JobBo;

import java.io.IOException;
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
 * 打开“加入新Job”的页面
 */
public class AddNewJobAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		ActionErrors errors = new ActionErrors();
		Logger logger = Logger.getLogger(AddNewJobAction.class);
		String mappingStr = "success";
		try {
			HttpSession session = request.getSession(true);
			JobBo jobBo = new JobBo();
			Collection optlist = jobBo.getOptTypeList();
			// Later pages in the same session can read it under this name. ModifyAction overwrites
			// it each time it runs.
			session.setAttribute("OptList", optlist);
			mappingStr = "success";
		} catch (Exception e) {
			ActionError error = new ActionError("error.db.connect");
			errors.add(ActionErrors.GLOBAL_ERROR, error);
			logger.error(e);

		}
		// Runs on both paths. When loading succeeded, the saved error set is empty.
		this.saveErrors(request, errors);
		return mapping.findForward(mappingStr);

	}

	/**
	 * Destroy method
	 */
	public void destroy() {
	}

}
