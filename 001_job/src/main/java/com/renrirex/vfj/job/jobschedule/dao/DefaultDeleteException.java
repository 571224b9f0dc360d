/*
 * Checked exception that JobBo.deleteJob declares and lets propagate from JobDAO.deleteJob.
 */
package com.renrirex.vfj.job.jobschedule.dao;

public class DefaultDeleteException extends Exception {
	public DefaultDeleteException() {
		super();
	}

	/**
	 * 
	 * @param msg
	 */
	public DefaultDeleteException(String msg) {
		super(msg);
	}
}
