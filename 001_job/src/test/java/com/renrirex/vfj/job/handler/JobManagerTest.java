/*
 * Runs JobManager against the database. The tests show that a single run is logged and resets the
 * job's open flag, that classes which are not Jobs are refused, and that ScanJobServlet schedules
 * the open jobs again at init and cancels them at destroy. Each test starts with empty job and log
 * tables and cancels TEST_JOB afterwards, so a timer left over from one test cannot log runs into
 * the next.
 */
package com.renrirex.vfj.job.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.renrirex.vfj.db.dao.Db;
import com.renrirex.vfj.job.general.ScanJobServlet;
import com.renrirex.vfj.job.jobschedule.bo.JobBo;
import com.renrirex.vfj.job.jobschedule.bo.JobBoTest;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JobManagerTest {
	private static final String TEST_JOB = "com.renrirex.vfj.job.test.TestJob";

	private static final String COUNT_RUNS = "select count(*) from t_job_joblog";

	private JobBo jobBo = new JobBo();

	@Before
	public void clear() throws Exception {
		Db.update("delete from t_job_jobevent");
		Db.update("delete from t_job_joblog");
	}

	@After
	public void unload() {
		JobManager.getInstance().cancelSchedule(TEST_JOB);
	}

	/** Waits up to five seconds for the job's first logged run. */
	private String waitForLoggedRun() throws Exception {
		String errCode = null;
		// The loop stops at the first row found; a null result means no run was logged in time.
		for (int i = 0; i < 50 && errCode == null; i++) {
			Thread.sleep(100);
			errCode = Db.query("select fErrCode from t_job_joblog where fClassName='" + TEST_JOB + "'");
		}
		return errCode;
	}

	@Test
	public void oneShotRunIsLoggedAndResetsTheOpenFlag() throws Exception {
		// Kind 2 with a delay of 0 and no period: the job runs once, straight away.
		jobBo.insertJob(JobBoTest.form(TEST_JOB, "2", "", "0", "", ""));
		JobManager.getInstance().schedule(TEST_JOB, 1L);
		// The job is marked as loaded before it runs, so the later assertFalse can only pass if
		// the run itself cleared the flag.
		jobBo.updateLoadField(TEST_JOB, 1, new Date());
		assertEquals("1", waitForLoggedRun());
		// The log row can appear before the run has finished clearing the flag and leaving the
		// pool.
		Thread.sleep(200);
		assertFalse(jobBo.getOpenFlag(TEST_JOB));
		assertNull(JobManager.pool.get(TEST_JOB));
	}

	@Test
	public void rejectsClassesThatAreNoJobs() throws Exception {
		// Each refusal has its own exception: a missing class, a class that is not a Job, and an
		// abstract class that cannot be instantiated; none of them may leave an entry in pool.
		try {
			JobManager.getInstance().schedule("no.such.Job", 1L);
			fail("a missing class was scheduled");
		} catch (ClassNotFoundException e) {
		}
		try {
			JobManager.getInstance().schedule("java.lang.String", 1L);
			fail("a class that is no Job was scheduled");
		} catch (ClassCastException e) {
		}
		try {
			JobManager.getInstance().schedule("java.lang.Number", 1L);
			fail("an abstract class was scheduled");
		} catch (InstantiationException e) {
		}
		assertEquals(0, JobManager.pool.size());
	}

	@Test
	public void startUpSchedulesTheOpenJobsAgainAndStopCancelsThem() throws Exception {
		// Only TEST_JOB is marked open, so init must schedule it and leave the registered
		// java.lang.String out of pool.
		jobBo.insertJob(JobBoTest.form(TEST_JOB, "4", "", "0", "1", ""));
		jobBo.insertJob(JobBoTest.form("java.lang.String", "2", "", "0", "", ""));
		jobBo.updateOpenFlag(TEST_JOB, 1);
		ScanJobServlet servlet = new ScanJobServlet();
		servlet.init();
		assertNotNull(JobManager.pool.get(TEST_JOB));
		assertNull(JobManager.pool.get("java.lang.String"));
		assertEquals("1", waitForLoggedRun());

		servlet.destroy();
		assertNull(JobManager.pool.get(TEST_JOB));
		// The pause lets a run that was already under way log its row; after that, the count must
		// stay the same for 1.5 s.
		Thread.sleep(200);
		String runs = Db.query(COUNT_RUNS);
		Thread.sleep(1500);
		assertEquals(runs, Db.query(COUNT_RUNS));

		// destroy cancelled the timer but left the open flag set in the table, so a new init must
		// start the job again and the count must grow within about five seconds.
		new ScanJobServlet().init();
		for (int i = 0; i < 50 && runs.equals(Db.query(COUNT_RUNS)); i++)
			Thread.sleep(100);
		assertNotEquals(runs, Db.query(COUNT_RUNS));
	}
}
