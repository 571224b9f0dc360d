/*
 * Checked exception that JobBo.insertJob declares and lets propagate from JobDAO.insertJob.
 */
package com.renrirex.vfj.job.jobschedule.dao;

public class ClassNameDupException extends Exception {
	public ClassNameDupException() {
		super();
	}

	/**
	 * 
	 * @param msg
	 */
	public ClassNameDupException(String msg) {
		super(msg);
	}
}
