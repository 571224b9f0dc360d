/*
 * Reads the jobs marked for loading from JobDAO, schedules each one through the JobManager
 * singleton according to its option type, and stamps the row as loaded with the current time.
 */
package com.renrirex.vfj.job.handler;

import com.renrirex.vfj.job.jobschedule.bean.JobBean;
import com.renrirex.vfj.job.jobschedule.dao.JobDAO;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class JobInitBo {
	private Logger logger = Logger.getLogger(JobInitBo.class);

	public void updateLoadField(String className,int openFlag,Date paraDate){
		JobDAO jobDao = new JobDAO();
		jobDao.updateLoadField(className, openFlag, paraDate);
	}
	
	/**
	 * 初始化定时器队列
	 * */
	public void initializeJob(){
		JobDAO jobDao = new JobDAO();
		JobBean jobBean = null;
		ArrayList list = jobDao.getLoadJob();	
			
		String className = "";
		if(list != null && list.size() > 0){
			for(int i=0;i<list.size();i++){
				try {
					jobBean = (JobBean)list.get(i);
					int opt = jobBean.getOptType();
					className = jobBean.getClassName();
					// Types 1 and 2 run once, at the begin date or after the delay; 3 and 4 repeat
					// with a fixed delay; 5 and 6 repeat at a fixed rate. Delay and period are in
					// seconds, multiplied by 1000 in JobManager.
					switch (opt){							
						case 1:
							JobManager.getInstance().schedule(className, jobBean.getBeginDate());
							break;
						case 2:
							JobManager.getInstance().schedule(className, jobBean.getDelay());
							break;			
						case 3:
							JobManager.getInstance().schedule(className, jobBean.getBeginDate(),jobBean.getPeriod());
							break;						
						case 4:
							JobManager.getInstance().schedule(className, jobBean.getDelay(),jobBean.getPeriod());
							break;							
						case 5:
							JobManager.getInstance().scheduleAtFixedRate(className, jobBean.getBeginDate(),jobBean.getPeriod());
							break;				
						case 6:
							JobManager.getInstance().scheduleAtFixedRate(className, jobBean.getDelay(),jobBean.getPeriod());
							break;							
					}	
					// Also reached for unknown option types and for names already in the pool,
					// which JobManager only logs.
					this.updateLoadField(className, 1, new Date());
					
				} catch (ClassNotFoundException e) {
					logger.warn("" + className);
				} catch (ClassCastException ee) {
					logger.warn("" + className);
				} catch (InstantiationException eee) {
					logger.warn("" + className);
				}	
			}			
		}
	}
}
