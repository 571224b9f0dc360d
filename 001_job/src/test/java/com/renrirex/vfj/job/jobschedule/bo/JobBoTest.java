/*
 * Tests JobBo on t_job_jobevent, which is cleared before each test. The tests cover registering a
 * job and refusing its name a second time, paged listing, modification, and deletion guarded by
 * fCanDelete. form builds a JobForm from the text fields a page would post, in the order class,
 * kind, begin date, delay, period and description; JobManagerTest uses it as well.
 */
package com.renrirex.vfj.job.jobschedule.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrirex.ecan.common.TurnPageForm;
import com.renrirex.vfj.db.dao.Db;
import com.renrirex.vfj.job.jobschedule.bean.JobBean;
import com.renrirex.vfj.job.jobschedule.dao.ClassNameDupException;
import com.renrirex.vfj.job.jobschedule.dao.DefaultDeleteException;
import com.renrirex.vfj.job.jobschedule.form.JobForm;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class JobBoTest {
	private JobBo jobBo = new JobBo();

	public static JobForm form(String className, String optType, String beginDate, String delay,
			String period, String desc) {
		JobForm form = new JobForm();
		form.setClassName(className);
		form.setOptTypeValue(optType);
		form.setBeginDateDesc(beginDate);
		form.setDelayValue(delay);
		form.setPeriodValue(period);
		form.setJobDesc(desc);
		return form;
	}

	@Before
	public void clear() throws Exception {
		Db.update("delete from t_job_jobevent");
	}

	@Test
	public void registersAJobAndRejectsItsNameTwice() throws Exception {
		// Kind 3 with a begin date and a period: each text field must read back exactly as it was
		// given.
		assertTrue(jobBo.insertJob(form("a.Job", "3", "2030-01-02", "", "60", "first")));
		try {
			// The class name is the key, so a second insert throws ClassNameDupException instead
			// of returning false, whatever its other fields hold.
			jobBo.insertJob(form("a.Job", "2", "", "5", "", "again"));
			fail("a second job of the same name was registered");
		} catch (ClassNameDupException e) {
		}
		JobForm stored = jobBo.getJobFormByName("a.Job");
		assertEquals("3", stored.getOptTypeValue());
		assertEquals("2030-01-02", stored.getBeginDateDesc());
		assertEquals("60", stored.getPeriodValue());
		assertEquals("first", stored.getJobDesc());
		// A 300-character description fails in the database, and insertJob reports that as false
		// rather than as an exception.
		String tooLong = new String(new char[300]).replace('\0', 'x');
		assertFalse(jobBo.insertJob(form("b.Job", "2", "", "5", "", tooLong)));
	}

	@Test
	public void listsTheRequestedPage() throws Exception {
		// Twelve jobs, job.Job10 to job.Job21, with 10 to a page leave 2 for page 2, starting with
		// the eleventh, job.Job20.
		for (int i = 10; i < 22; i++)
			jobBo.insertJob(form("job.Job" + i, "2", "", "5", "", "job " + i));
		TurnPageForm page = new TurnPageForm();
		page.setCurPage(2);
		ArrayList list = jobBo.getExistJob(page);
		assertEquals(2, list.size());
		JobBean first = (JobBean) list.get(0);
		assertEquals("job.Job20", first.getClassName());
		assertEquals(5, first.getDelay());
		assertEquals("job 20", first.getJobDesc());
	}

	@Test
	public void modifyKeepsTheNameAndUnloadsTheJob() throws Exception {
		jobBo.insertJob(form("a.Job", "3", "2030-01-02", "", "60", "first"));
		// The job is marked as loaded first, so the test can show that modifyJob clears the open
		// flag.
		jobBo.updateLoadField("a.Job", 1, new Date());
		assertTrue(jobBo.modifyJob(form("a.Job", "4", "2030-01-02", "10", "20", "changed")));
		JobForm stored = jobBo.getJobFormByName("a.Job");
		assertEquals("4", stored.getOptTypeValue());
		// The form still sends 2030-01-02, yet after the change to kind 4 the stored begin date
		// reads back empty.
		assertEquals("", stored.getBeginDateDesc());
		assertEquals("10", stored.getDelayValue());
		assertEquals("changed", stored.getJobDesc());
		assertFalse(jobBo.getOpenFlag("a.Job"));
	}

	@Test
	public void deletesOnlyUnprotectedRegisteredJobs() throws Exception {
		jobBo.insertJob(form("a.Job", "2", "", "5", "", ""));
		jobBo.insertJob(form("b.Job", "2", "", "5", "", ""));
		// fCanDelete=1 marks b.Job as protected from deletion.
		Db.update("update t_job_jobevent set fCanDelete=1 where fClassName='b.Job'");
		assertTrue(jobBo.deleteJob("a.Job"));
		assertNull(jobBo.getJobFormByName("a.Job"));
		// Deleting a job that is not registered returns false instead of throwing.
		assertFalse(jobBo.deleteJob("a.Job"));
		try {
			jobBo.deleteJob("b.Job");
			fail("a protected job was deleted");
		} catch (DefaultDeleteException e) {
		}
		// The refused delete must leave the protected row in place.
		assertNotNull(jobBo.getJobFormByName("b.Job"));
	}
}
