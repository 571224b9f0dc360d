/*
 * Servlet lifecycle hooks for the job module: startup schedules the jobs stored in the database,
 * and shutdown cancels the shared timer and empties the job pool.
 */
package com.renrirex.vfj.job.general;

import com.renrirex.vfj.job.common.GlobalStringPara;
import com.renrirex.vfj.job.db.JobParaDB;
import com.renrirex.vfj.job.handler.JobInitBo;
import com.renrirex.vfj.job.handler.JobManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class ScanJobServlet extends HttpServlet {
	protected static Logger logger = Logger.getLogger(ScanJobServlet.class.getName());

	private final long SCANMILLISECOND = GlobalStringPara.DBscanCyc; // 期间长度（默认5分钟）

	public void init() throws ServletException {
		
		long scanCyc = SCANMILLISECOND;

		try {
			scanCyc = JobParaDB.getScanCyc();
			JobInitBo jobBo = new JobInitBo();
			jobBo.initializeJob();		
		} catch (Exception e) {
			// Errors are only logged, so the servlet still starts with whatever jobs were
			// scheduled before the failure.
			logger.error(e);
		}
	}

	public void destroy() {
		JobManager.getInstance().cancelAllSchedule();
	}
}
