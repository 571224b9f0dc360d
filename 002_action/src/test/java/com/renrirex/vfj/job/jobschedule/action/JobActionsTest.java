/*
 * Drives the job pages from end to end. Each test posts form parameters through one ActionServlet
 * shared by the whole class, using a new mock session per test, and checks the forwarded path, the
 * message key the action saved, and the rows JobBo reads back. Job rows are deleted before each
 * test and every job left in JobManager.pool is cancelled after it, so timers started by a load do
 * not outlive the test that started them.
 */
package com.renrirex.vfj.job.jobschedule.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrirex.vfj.db.dao.ConnectionFactory;
import com.renrirex.vfj.job.handler.JobManager;
import com.renrirex.vfj.job.jobschedule.bean.JobBean;
import com.renrirex.vfj.job.jobschedule.bo.JobBo;
import com.renrirex.vfj.job.jobschedule.form.JobForm;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Each page job through Struts' ActionServlet, configured from the project's web.xml and
 * struts-config.xml, on JobBo and JobDAO over H2 in memory.
 */
public class JobActionsTest {
	private static final String TEST_JOB = "com.renrirex.vfj.job.test.TestJob";

	private static ActionServlet servlet;

	private MockHttpSession session;

	private MockHttpServletRequest request;

	private JobBo jobBo = new JobBo();

	@BeforeClass
	public static void startStruts() throws Exception {
		// The context reads files under src/main/webapp relative to the working directory, so the
		// servlet is configured from the project's own WEB-INF files only when the tests run from
		// the module directory.
		MockServletConfig config = new MockServletConfig(new MockServletContext("file:src/main/webapp", null), "action");
		config.addInitParameter("config", "/WEB-INF/struts-config.xml");
		servlet = new ActionServlet();
		servlet.init(config);
	}

	@Before
	public void clear() throws Exception {
		// A new session per test keeps the JobList and OptList attributes of one test away from
		// the next.
		session = new MockHttpSession();
		Connection conn = ConnectionFactory.instance().getConnection();
		conn.createStatement().executeUpdate("delete from t_job_jobevent");
		conn.close();
	}

	@After
	public void unload() {
		// The keys are copied first, since cancelling can remove entries from pool while it is
		// being walked.
		for (Object className : new ArrayList(JobManager.pool.keySet()))
			JobManager.getInstance().cancelSchedule((String) className);
	}

	/** Registers jobs of kind 4 (an hour's delay, then hourly), in this order. */
	private void register(String... classNames) throws Exception {
		for (String className : classNames)
			assertEquals("/getJobList.do", run("/saveAddNewJob.do", "className", className,
					"optTypeValue", "4", "delayValue", "3600", "periodValue", "3600", "jobDesc", "d"));
	}

	/** Runs one request in this test's session, and gives the path it is forwarded to. */
	private String run(String path, String... parameters) throws Exception {
		request = new MockHttpServletRequest(servlet.getServletContext(), "POST", path);
		request.setServletPath(path);
		request.setSession(session);
		// Parameters are given as name, value pairs, so parameters[i] is a name and parameters[i +
		// 1] its value.
		for (int i = 0; i < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// With mock objects, a forward is only recorded and not carried out, so a path such as
		// /getJobList.do means the action chose it, and that action did not run.
		servlet.service(request, response);
		return response.getForwardedUrl();
	}

	/** The key of the one message the action saved, or null. */
	private String message() {
		// Messages are kept on the request, so this sees only what the most recent run call saved.
		ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
		return errors == null ? null : ((ActionMessage) errors.get().next()).getKey();
	}

	private List jobList() {
		// The load and unload actions are sent an index into this session list, which is why the
		// tests request the list before each of them.
		return (List) session.getAttribute("JobList");
	}

	@Test
	public void listsAPageOfJobs() throws Exception {
		for (int i = 10; i < 22; i++)
			register("job.Job" + i);
		// Page 2 of twelve jobs holds two, which matches the paging JobBo gives.
		assertEquals("/jobList.jsp", run("/getJobList.do", "curPage", "2"));
		assertEquals(2, jobList().size());
		assertEquals("job.Job20", ((JobBean) jobList().get(0)).getClassName());
	}

	@Test
	public void opensTheAddPage() throws Exception {
		assertEquals("/addJob.jsp", run("/addNewJob.do"));
		// The add page offers six choices in its kind select list.
		assertEquals(6, ((Collection) session.getAttribute("OptList")).size());
	}

	@Test
	public void savesANewJobOnceOrSaysItFailed() throws Exception {
		register(TEST_JOB);
		assertEquals("3600", jobBo.getJobFormByName(TEST_JOB).getPeriodValue());
		// A duplicate name goes back to the add page with the DupDef message, and the stored job
		// stays kind 4.
		assertEquals("/addJob.jsp", run("/saveAddNewJob.do", "className", TEST_JOB, "optTypeValue", "2"));
		assertEquals("job.error.className.DupDef", message());
		assertEquals("4", jobBo.getJobFormByName(TEST_JOB).getOptTypeValue());
		// A 300-character description fails in the database and comes back as addJob.failure.
		assertEquals("/addJob.jsp", run("/saveAddNewJob.do", "className", "b.Job", "optTypeValue", "2",
				"jobDesc", new String(new char[300]).replace('\0', 'x')));
		assertEquals("job.error.addJob.failure", message());
	}

	@Test
	public void opensTheModifyPageFilledFromTheDatabase() throws Exception {
		register(TEST_JOB);
		assertEquals("/modifyJob.jsp", run("/modify.do", "className", TEST_JOB));
		// modify.do leaves the form, filled from the stored row, in the request under the name
		// JobForm.
		JobForm form = (JobForm) request.getAttribute("JobForm");
		assertEquals("4", form.getOptTypeValue());
		assertEquals("3600", form.getDelayValue());
	}

	@Test
	public void savesAModificationOrSaysItFailed() throws Exception {
		register(TEST_JOB);
		// A successful save also stores a message, the modifyJob.success key, under the error key.
		assertEquals("/getJobList.do", run("/saveModify.do", "className", TEST_JOB, "optTypeValue", "2",
				"delayValue", "5", "jobDesc", "changed"));
		assertEquals("job.error.modifyJob.success", message());
		assertEquals("changed", jobBo.getJobFormByName(TEST_JOB).getJobDesc());
		// The failed save must leave the earlier description unchanged.
		run("/saveModify.do", "className", TEST_JOB, "optTypeValue", "2", "jobDesc", new String(new char[300]).replace('\0', 'x'));
		assertEquals("job.error.modifyJob.failure", message());
		assertEquals("changed", jobBo.getJobFormByName(TEST_JOB).getJobDesc());
	}

	@Test
	public void deletesAJobButNoProtectedOrUnknownOne() throws Exception {
		register(TEST_JOB, "protected.Job");
		Connection conn = ConnectionFactory.instance().getConnection();
		conn.createStatement().executeUpdate("update t_job_jobevent set fCanDelete=1 where fClassName='protected.Job'");
		conn.close();
		assertEquals("/getJobList.do", run("/deleteJob.do", "className", TEST_JOB));
		assertNull(jobBo.getJobFormByName(TEST_JOB));
		// A second delete of the same job still forwards to the list, but with a failure message.
		assertEquals("/getJobList.do", run("/deleteJob.do", "className", TEST_JOB));
		assertEquals("job.error.deleteJob.failure", message());
		run("/deleteJob.do", "className", "protected.Job");
		assertEquals("job.error.deleteDefaultJob", message());
		assertNotNull(jobBo.getJobFormByName("protected.Job"));
	}

	@Test
	public void loadsAJobOnceAndNoClassThatIsNoJob() throws Exception {
		// Registering does not resolve the class, so names that cannot be loaded are stored too;
		// their indexes follow this order, 0 to 3.
		register(TEST_JOB, "no.such.Job", "java.lang.String", "java.lang.Number");
		run("/getJobList.do");
		// A successful load saves no message, sets the open flag, and puts a timer in pool.
		assertEquals("/getJobList.do", run("/loadJob.do", "className", TEST_JOB, "index", "0"));
		assertNull(message());
		assertTrue(jobBo.getOpenFlag(TEST_JOB));
		assertNotNull(JobManager.pool.get(TEST_JOB));
		// The list is requested again so that the index refers to a list read after the load.
		run("/getJobList.do");
		run("/loadJob.do", "className", TEST_JOB, "index", "0");
		assertEquals("job.error.load.class.haveopen", message());
		// Each kind of class failure has its own message key.
		run("/loadJob.do", "className", "no.such.Job", "index", "1");
		assertEquals("job.error.load.class.ClassNotFound", message());
		run("/loadJob.do", "className", "java.lang.String", "index", "2");
		assertEquals("job.error.load.class.ClassCast", message());
		run("/loadJob.do", "className", "java.lang.Number", "index", "3");
		assertEquals("job.error.load.class.abstractOrInterface", message());
		// A failed load leaves the job's open flag unset.
		assertFalse(jobBo.getOpenFlag("java.lang.Number"));
	}

	@Test
	public void unloadsOnlyALoadedJob() throws Exception {
		register(TEST_JOB);
		run("/getJobList.do");
		// Unloading a job that was never loaded is refused with noload, yet still forwards to the
		// list.
		assertEquals("/getJobList.do", run("/unLoadJob.do", "className", TEST_JOB, "index", "0"));
		assertEquals("job.error.load.class.noload", message());
		run("/loadJob.do", "className", TEST_JOB, "index", "0");
		run("/getJobList.do");
		// Once loaded, the unload succeeds with no message, clears the open flag and empties the
		// job's pool entry.
		assertEquals("/getJobList.do", run("/unLoadJob.do", "className", TEST_JOB, "index", "0"));
		assertNull(message());
		assertFalse(jobBo.getOpenFlag(TEST_JOB));
		assertNull(JobManager.pool.get(TEST_JOB));
	}
}
