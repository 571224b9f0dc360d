/*
 * Exercises the message service. The tests cover EventDispatcher.addMessageEvent for immediate
 * sends and for reminders, how MessageSend splits long SMS text, MessageDB's next-cycle check, the
 * scan that ScanMsgServlet starts, and removeMessageEvent. Mail goes to a GreenMail SMTP server
 * that the rule starts for each test, and SMS are seen through a log4j appender on
 * JBBSMessageQueue's logger. Event and personal config rows are deleted before each test, and the
 * appender is attached before and removed after each one, so lines from one test never reach
 * another's list.
 */
package com.renrirex.vfj.msg.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.renrirex.message.JBBSMessageQueue;
import com.renrirex.vfj.db.dao.ConnectionFactory;
import com.renrirex.vfj.msg.common.GlobalStringPara;
import com.renrirex.vfj.msg.db.MessageDB;
import com.renrirex.vfj.msg.event.MessageEvent;
import com.renrirex.vfj.msg.general.ScanMsgServlet;
import com.renrirex.vfj.msg.message.MessageSend;
import com.renrirex.vfj.msg.message.TaskEngine;
import com.renrirex.vfj.msg.scan.ScanClock;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The message service from EventDispatcher, with GreenMail as the SMTP server, on H2 in memory.
 * User 1 of the E-PASS stand-in has an email and a mobile number, user 2 neither.
 */
public class EventDispatcherTest {
	@Rule
	public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	/** What the SMS stand-in logged: one line a packet. */
	private final List<String> sms = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Only the rendered message is read, so no layout is needed and close has nothing to release.
	 */
	private final AppenderSkeleton smsLog = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			sms.add(event.getRenderedMessage());
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};

	@Before
	public void clear() throws Exception {
		sql("delete from t_job_message_event");
		sql("delete from t_job_message_psconfig");
		Logger.getLogger(JBBSMessageQueue.class).addAppender(smsLog);
	}

	@After
	public void stopListening() {
		Logger.getLogger(JBBSMessageQueue.class).removeAppender(smsLog);
	}

	private static void sql(String sql) throws Exception {
		Connection conn = ConnectionFactory.instance().getConnection();
		conn.createStatement().executeUpdate(sql);
		conn.close();
	}

	/** The start and complete flags of the event's row for user 1, or null when it has none. */
	private static String flags(String eventID) throws Exception {
		Connection conn = ConnectionFactory.instance().getConnection();
		try {
			// The result joins the start and complete flags, then the pattern, then remindTime1;
			// for example, "11 1,3 3540" has both flags set, and "00" means neither is set.
			ResultSet rs = conn.createStatement().executeQuery("select fRemStartFlag1,fRemCompleteFlag1,fAlertPattern,"
					+ "fRemindTime1 from t_job_message_event where fEventID='" + eventID + "' and fToUserID='1'");
			return rs.next() ? rs.getString(1) + rs.getString(2) + " " + rs.getString(3) + " " + rs.getLong(4) : null;
		} finally {
			conn.close();
		}
	}

	/** A reminder from user 1 to user 1, by mail and SMS, remindTime1 seconds before a deadline an hour away. */
	private static MessageEvent reminder(long remindTime1) {
		MessageEvent event = new MessageEvent();
		event.setFromUserID("1");
		event.setToUserID("1");
		event.setSubject("Report due");
		event.setContent("The report is due in an hour.");
		event.setRecordFlag(true);
		event.setAlertFlag(true);
		event.setAlertPattern("1,3");
		// The deadline is 3600 s ahead, so reminder(3540) comes due in 60 s and reminder(600) in
		// 3000 s.
		event.setDeadline(new Date(System.currentTimeMillis() + 3600 * 1000L));
		event.setRemindTime1(remindTime1);
		event.setRemindTime2(-1);
		return event;
	}

	@Test
	public void sendsNowByMailLeavingWordAndSms() throws Exception {
		MessageEvent event = new MessageEvent();
		event.setFromUserID("1");
		// User 2 has no address, so it is listed under both NoEmail and NoMobile; although the
		// pattern names some values twice, user 1 still gets exactly one mail and one SMS.
		event.setToUserIDList(new String[] { "1", "2" });
		event.setSubject("Meeting");
		event.setContent("Room 5 at ten.");
		event.setRecordFlag(true);
		event.setRealtimeFlag(true);
		event.setSendPattern("1,2,3,1,3");
		HashMap map = new HashMap();
		String eventID = EventDispatcher.getInstance().addMessageEvent(event, map);

		assertTrue(Integer.parseInt(eventID) > 0);
		assertEquals(Arrays.asList("2"), map.get("NoEmail"));
		assertEquals(Arrays.asList("2"), map.get("NoMobile"));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
		assertEquals("Meeting", mails[0].getSubject());
		assertEquals("Room 5 at ten.", GreenMailUtil.getBody(mails[0]));
		assertEquals(1, sms.size());
		assertTrue(sms.get(0), sms.get(0).endsWith("mobile 13800000001: Room 5 at ten."));
		// An empty event still receives an ID, and it differs from the one before.
		assertFalse(eventID.equals(EventDispatcher.getInstance().addMessageEvent(new MessageEvent(), null)));
	}

	@Test
	public void splitsAnSmsPast70Characters() throws Exception {
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < 150; i++)
			content.append((char) ('a' + i % 26));
		// Exactly 70 characters fit in a single packet.
		MessageSend.sendSMSByMobileNum("13800000001", content.toString().substring(0, 70));
		assertEquals(1, sms.size());
		// The 150 characters go out as three packets of 70, 68 and 12 characters: 70 + 68 + 12 =
		// 150.
		MessageSend.sendSMSByMobileNum("13800000001", content.toString());
		assertEquals(4, sms.size());
		assertTrue(sms.get(1).endsWith(": " + content.substring(0, 70)));
		assertTrue(sms.get(2).endsWith(content.substring(70, 138)));
		assertTrue(sms.get(3).endsWith(content.substring(138)));
	}

	@Test
	public void remindsAtOnceOnlyWithinOneScanCycle() throws Exception {
		// The first reminder falls 60 s ahead, inside the next scan cycle, so it is sent at once
		// and both flags are set; the second, 3000 s ahead, is only stored with both flags at 0.
		String dueNow = EventDispatcher.getInstance().addMessageEvent(reminder(3600 - 60), null);
		String dueLater = EventDispatcher.getInstance().addMessageEvent(reminder(600), null);

		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals("Report due", greenMail.getReceivedMessages()[0].getSubject());
		assertEquals(1, sms.size());
		assertEquals("11 1,3 3540", flags(dueNow));
		assertEquals("00 1,3 600", flags(dueLater));

		// A scan must not send the first reminder again, and the second is still outside the
		// cycle, so the counts stay at one.
		new ScanClock(GlobalStringPara.DBscanCyc).processEvent();
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals(1, sms.size());
	}

	@Test
	public void takesTheDefaultsOfTheUsersConfig() throws Exception {
		// Config for user 1 and model WF holding pattern 3 and a remind time of 600; the event
		// switches its own alert off and leaves the pattern empty, so the stored row takes both
		// values from this config.
		sql("insert into t_job_message_psconfig values('1','WF','1','3',1,600,-1)");
		MessageEvent event = reminder(0);
		event.setModelID("WF");
		event.setAlertFlag(false);
		event.setAlertPattern("");
		String eventID = EventDispatcher.getInstance().addMessageEvent(event, null);
		// The remindTime1 of 0 was replaced by 600, so the reminder falls 3000 s ahead and nothing
		// is sent yet.
		assertEquals("00 3 600", flags(eventID));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void knowsWhatFallsInTheNextScanCycle() {
		MessageDB messageDB = new MessageDB();
		MessageEvent event = reminder(3600 - 120);
		// 3480 s before a deadline 3600 s away is 120 s ahead, which counts as the next cycle; 600
		// s ahead does not count, nor does a time already 60 s past.
		event.setRemTag("1");
		assertTrue(messageDB.isInNextCycle(event));
		event.setRemindTime1(3600 - 600);
		assertFalse(messageDB.isInNextCycle(event));
		event.setRemindTime1(3600 + 60);
		assertFalse(messageDB.isInNextCycle(event));
		event.setRemindTime1(3600 - 120);
		// With the same time but an empty remTag the check fails, so remTag "1" is also needed.
		event.setRemTag("");
		assertFalse(messageDB.isInNextCycle(event));
	}

	@Test
	public void scanSendsAStoredReminderThatComesDueAndPurgesExpiredRows() throws Exception {
		MessageDB messageDB = new MessageDB();
		Date inAnHour = new Date(System.currentTimeMillis() + 3600 * 1000L);
		// Row 901 comes due in 60 s; row 902 has a deadline already 1 s past.
		messageDB.inserAlertRecord("901", "", "1", "1", "Stored", "Stored reminder", inAnHour, "1", 3600 - 60, -1, null, null);
		messageDB.inserAlertRecord("902", "", "1", "1", "Late", "Expired", new Date(System.currentTimeMillis() - 1000), "1", 0, -1, null, null);
		assertEquals("00 1 3540", flags("901"));

		// init starts the scan, which must mail 901 and delete the expired row 902.
		new ScanMsgServlet().init();
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		assertEquals("Stored", greenMail.getReceivedMessages()[0].getSubject());
		// The flags can be written after the mail arrives, so the test polls for up to about five
		// seconds.
		for (int i = 0; i < 50 && !flags("901").startsWith("11"); i++)
			Thread.sleep(100);
		assertEquals("11 1 3540", flags("901"));
		assertNull(flags("902"));
	}

	@Test
	public void removalCancelsTheTasksAndDeletesTheRow() throws Exception {
		String eventID = EventDispatcher.getInstance().addMessageEvent(reminder(600), null);
		// A task an hour away is put in pool by hand under the key "eventID,user", so that removal
		// has a task to cancel.
		TimerTask task = TaskEngine.scheduleTask(new Thread(), new Date(System.currentTimeMillis() + 3600 * 1000L));
		EventDispatcher.pool.put(eventID + ",1", new ArrayList(Arrays.asList(task)));

		// An empty event ID is refused.
		assertFalse(EventDispatcher.getInstance().removeMessageEvent("", "1"));
		assertTrue(EventDispatcher.getInstance().removeMessageEvent(eventID, "1"));
		// cancel returns false for a task that was already cancelled, which shows that removal
		// cancelled it.
		assertFalse(task.cancel());
		assertNull(EventDispatcher.pool.get(eventID + ",1"));
		assertNull(flags(eventID));
	}
}
