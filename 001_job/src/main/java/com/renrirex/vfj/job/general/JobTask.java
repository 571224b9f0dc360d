/*
 * Timer callback that runs one job by class name and records a job log row with its start time,
 * end time and result.
 */
package com.renrirex.vfj.job.general;

import com.renrirex.vfj.common.tool.DateUtil;
import com.renrirex.vfj.job.db.JobLogDB;
import com.renrirex.vfj.job.handler.JobManager;
import com.renrirex.vfj.job.jobschedule.bo.JobBo;

import java.util.Map;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 计时器
 */
public class JobTask extends TimerTask {
	private static Logger Log = Logger.getLogger(JobTask.class);
	// 实际执行的类名
	private String className = "";
	private static Map pool = JobManager.pool;
	private int dotype = 0;

	public JobTask(String className,int dotype) {
		this.className = className;
		this.dotype = dotype;
	}

	public void run() {
		String beginTime = "";
		String endTime = "";
		int errCode = 0;
		String errMsg = "";
		try {
			Job myjob = JobGenerator.getInstance().getJob(this.className);
			if (myjob != null) {				
				beginTime= DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
				myjob.executeJob();
			}
			// Types 1 and 2 are JobManager's one-shot schedules, so after the run the entry leaves
			// the pool and its load flag is reset to 0.
			if(dotype == 1 || dotype == 2){
				pool.remove(className);
				JobBo jobBo = new JobBo();
				jobBo.updateLoadField(className, 0, null);
			}
			// 1 means a job was found and ran without an exception.
			errCode = myjob == null ? 0 : 1;
		} catch (Exception e) {
			Log.error(e);
			errCode = 0;
			errMsg = e.toString();
		}
		endTime= DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
		// A separate try keeps a logging failure from escaping run(), which would end the Timer's
		// thread.
		try{
			JobLogDB.insertJobLog(this.className, beginTime, endTime, errCode, errMsg);
		}catch(Exception e){
			Log.error(e);			
		}
	}
}
