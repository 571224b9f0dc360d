/*
 * Implements Job by printing "job start at" and the current time, formatted as yyyy-MM-dd
 * HH:mm:ss, to standard output.
 */
package com.renrirex.vfj.job.test;

import com.renrirex.vfj.common.tool.DateUtil;
import com.renrirex.vfj.job.general.Job;

public class TestJob implements Job{
	public void executeJob() {

		System.out.println("job start at "+DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));

	}

}
