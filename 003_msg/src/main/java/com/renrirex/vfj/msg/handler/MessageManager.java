/*
 * Sends messages right away and stores and schedules deadline reminders for one recipient at a
 * time. sendByRealTime sends mail or a short message through MessageSend, chosen by the event's
 * send pattern. setAlertSchedule cancels any pooled timer tasks for the "eventID,toUserID" key,
 * replaces the table row for that pair, then calls dealAlert. dealAlert works out each reminder
 * time, runs the ones due within one scan cycle and writes the start and complete flags back to
 * the same row. The row must exist before the flag updates, because they only update it.
 */
package com.renrirex.vfj.msg.handler;

import com.renrirex.vfj.common.tool.DateUtil;
import com.renrirex.vfj.msg.common.FormatTimeUtil;
import com.renrirex.vfj.msg.common.GlobalStringPara;
import com.renrirex.vfj.msg.db.MessageDB;
import com.renrirex.vfj.msg.dispatcher.EventDispatcher;
import com.renrirex.vfj.msg.event.MessageEvent;
import com.renrirex.vfj.msg.message.MessageSend;
import com.renrirex.vfj.msg.message.MessageTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 消息处理类。
 */
public class MessageManager {
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one instance.
	 */
	private static MessageManager m_instance = null;
	private static Logger logger = Logger.getLogger(MessageManager.class);
	/**
	 * This is the same map object as EventDispatcher.pool, so entries put or removed here are seen
	 * through either reference; setAlertSchedule casts its values to ArrayList of TimerTask.
	 */
	public static Map pool = EventDispatcher.pool;
	/**
	 * Used as a window in milliseconds: setAlertTimer runs a reminder only if it is due no more
	 * than this long from now.
	 */
	private static long scanCyc = GlobalStringPara.DBscanCyc;

	/**
	 * 构造函数,不允许外部调用
	 */
	private MessageManager() {

	}

	/**
	 * 获得消息管理器实例 return:MessageManager实例
	 */
	static public synchronized MessageManager getInstance() {
		if (m_instance == null) {
			m_instance = new MessageManager();
		}
		return m_instance;
	}

	/**
	 * 消息管理器提供给外部使用的实时消息方法。 实时消息主要用于实时发送消息,可以同时通过电子邮件,
	 * 以及手机短信发送。
	 */
	public void sendByRealTime(String toUserID, MessageEvent messageEvent) {
		String recPattern = messageEvent.getSendPattern();
		if (recPattern == null)
			recPattern = "";
		String subject = messageEvent.getSubject();
		String content = messageEvent.getContent();
		String fromUserID = messageEvent.getFromUserID();
		// The pattern is split on commas. For example "1,3" sends mail and then a short message,
		// while "" or "2" sends nothing. Tokens are not trimmed, so " 3" matches neither branch.
		StringTokenizer tokenizer = new StringTokenizer(recPattern, ",");
		while (tokenizer.hasMoreElements()) {
			String tmpPattern = tokenizer.nextElement().toString();
			if (tmpPattern.equals("1")) {
				MessageSend.sendMail(fromUserID, toUserID, subject, content);
				logger
						.info("job send by realtime: send mail from UserID:"
								+ fromUserID + " to UserID:" + toUserID
								+ ",subject is " + subject);
			} else if (tmpPattern.equals("3")) {
				MessageSend.sendShortMessage(toUserID, content);
				logger.info("job send by realtime: send shortMessage  to UserID:"
						+ toUserID + ",content is " + content);
			}

		}
	}

	/**
	 * 消息管理器提供给外部使用的提醒消息方法。
	 */
	public void setAlertSchedule(String toUserID, MessageEvent messageEvent) {
		String key = "";
		Date deadline = messageEvent.getDeadline();
		if (deadline == null) // deadline为空,直接返回
			return;

		Date currDate = new Date();
		// A deadline already in the past stores and schedules nothing; a deadline equal to now
		// goes on.
		if (currDate.compareTo(deadline) > 0)
			return;
		String eventID = messageEvent.getEventID();
		key = eventID + "," + toUserID;
		// Old tasks for this event and recipient are cancelled before rescheduling, so their
		// reminders do not fire alongside the new ones. If a cast or cancel throws, the rest of
		// the list is skipped, but the key is still removed.
		if (pool.get(key) != null) {
			ArrayList list = (ArrayList) pool.get(key);
			try {
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						TimerTask theTask = (TimerTask) list.get(i);
						theTask.cancel();
					}
				}
			} catch (Exception e) {
				logger.warn(e.toString());
			}
			pool.remove(key);
		}
		// deadline>=currdate
		MessageDB messageDB = new MessageDB();
		Vector startFlag = null;
		Vector completeFlag = null;
		// Complete flags are read before the delete so they can be passed into the re-inserted
		// row; startFlag stays null.
		if (messageDB.isExistRecord(eventID, toUserID)) {
			completeFlag = messageDB.getEventFlag(eventID, toUserID,
					"complete");
		}
		// Delete then insert replaces any earlier row for this event and recipient rather than
		// adding a second one.
		String sql = "delete from  t_job_message_event where fEventID='"
				+ escapeSql(eventID) + "' and fToUserID='" + escapeSql(toUserID) + "'";
		messageDB.setMessageEvent(sql);

		insertAlertRecord(toUserID, messageEvent, startFlag, completeFlag);

		// This has to come after insertAlertRecord, because dealAlert's flag updates target the
		// row inserted just before.
		dealAlert(toUserID, messageEvent);
	}

	public void dealAlert(String toUserID, MessageEvent messageEvent) {
		boolean success = true; // timer启动成功标志
		boolean success1 = true; // timer1启动成功标志
		boolean success2 = true; // timer2启动成功标志
		boolean complete1 = false; // timer1完成标志
		boolean complete2 = false;// timer2完成标志
		Date deadline = messageEvent.getDeadline();
		Date currDate = new Date();
		String eventID = messageEvent.getEventID();
		String key = eventID + "," + toUserID;
		long remindTime1 = messageEvent.getRemindTime1();
		long remindTime2 = messageEvent.getRemindTime2();
		// Milliseconds from now until the deadline; setAlertTimer subtracts the lead time to get
		// the time left before the reminder.
		long leftms = deadline.getTime() - System.currentTimeMillis();
		// both remind times negative: nothing to schedule
		if (remindTime1 < 0 && remindTime2 < 0) {
			success1 = true;
			success2 = true;
			complete1 = true; // there's even no schedule need to complete
			complete2 = true;
		} else if (remindTime1 >= 0 && remindTime2 >= 0) {
			// remindTime1 is in seconds before the deadline. For example, a deadline of 10:00:00
			// with remindTime1=300 gives 09:55:00.
			Date remindDate1 = new Date(deadline.getTime() - remindTime1 * 1000);
			Date remindDate2 = FormatTimeUtil.getYesDateTime(deadline,
					remindTime2);
			// A reminder whose time has already passed is marked started and complete without
			// being run.
			if (currDate.compareTo(remindDate2) > 0) {
				success2 = true;
				complete2 = true;
			} else {
				// The tag is set on the shared event just before each setAlertTimer call, so the
				// task created there sees which reminder it is. When both reminders are on,
				// reminder 2 goes first and the event is left tagged "1".
				messageEvent.setRemTag("2");
				success2 = setAlertTimer(remindDate2, currDate, deadline,
						leftms, scanCyc, toUserID, messageEvent, key);
			}
			if (currDate.compareTo(remindDate1) > 0) {
				success1 = true;
				complete1 = true;
			} else {
				messageEvent.setRemTag("1");
				success1 = setAlertTimer(remindDate1, currDate, deadline,
						leftms, scanCyc, toUserID, messageEvent, key);
			}
		} else if (remindTime1 >= 0 && remindTime2 < 0) {
			Date remindDate1 = new Date(deadline.getTime() - remindTime1 * 1000);
			if (currDate.compareTo(remindDate1) > 0) {
				success1 = true;
				complete1 = true;
			} else {
				messageEvent.setRemTag("1");
				success1 = setAlertTimer(remindDate1, currDate, deadline,
						leftms, scanCyc, toUserID, messageEvent, key);
			}
			// don't need timer2
			success2 = true;
			complete2 = true;
		} else if (remindTime1 < 0 && remindTime2 >= 0) {
			Date remindDate2 = FormatTimeUtil.getYesDateTime(deadline,
					remindTime2);
			if (currDate.compareTo(remindDate2) > 0) {
				success2 = true;
				complete2 = true;
			} else {
				messageEvent.setRemTag("2");
				success2 = setAlertTimer(remindDate2, currDate, deadline,
						leftms, scanCyc, toUserID, messageEvent, key);
			}
			// don't need timer1
			success1 = true;
			complete1 = true;
		}

		// Start flags become 1 only where success is true, and complete flags only where complete
		// is true. A reminder run right away gets start 1 but complete 0; one not yet due gets 0
		// for both.
		int flag1 = 0;
		int flag2 = 0;
		if (success1) {
			flag1 = 1;
		}
		if (success2) {
			flag2 = 1;
		}
		updateStartFlag(toUserID, messageEvent, flag1, flag2);
		if (complete1) {
			flag1 = 1;
		} else {
			flag1 = 0;
		}
		if (complete2) {
			flag2 = 1;
		} else {
			flag2 = 0;
		}
		updateCompleteFlag(toUserID, messageEvent, flag1, flag2);
	}

	private void insertAlertRecord(String toUserID, MessageEvent messageEvent,
			Vector startFlag, Vector completeFlag) {
		String eventID = messageEvent.getEventID();
		String modelID = messageEvent.getModelID();
		String fromUserID = messageEvent.getFromUserID();
		String subject = messageEvent.getSubject();
		String content = messageEvent.getContent();
		if (subject == null)
			subject = "";
		if (content == null)
			content = "";
		// Too-long text keeps limit-3 characters plus "...", so the result is exactly the limit.
		// With a limit of 10, a 12-character subject becomes 7 characters plus "...".
		if (subject.length() > GlobalStringPara.MAXVARCHARLIMIT) 
			subject = subject
					.substring(0, GlobalStringPara.MAXVARCHARLIMIT - 3) + "...";
		if(content.length() > GlobalStringPara.MAXTEXTLIMIT) 
			content = content.substring(0, GlobalStringPara.MAXTEXTLIMIT - 3) + "...";
		Date deadline = messageEvent.getDeadline();
		String alertpattern = messageEvent.getAlertPattern();
		long remindTime1 = messageEvent.getRemindTime1();
		long remindTime2 = messageEvent.getRemindTime2();

		MessageDB messageDB = new MessageDB();
		// The flag vectors are passed on unchanged; from setAlertSchedule startFlag is always null
		// and completeFlag is null when no earlier row existed.
		messageDB.inserAlertRecord(eventID, modelID, toUserID, fromUserID,
				subject, content, deadline, alertpattern, remindTime1,
				remindTime2, completeFlag, startFlag);
	}

	/**
	 * updateRemindTime
	 * 
	 * @param toUserID
	 * @param messageEvent
	 */
	private void updateRemindTime(String toUserID, MessageEvent messageEvent) {
		// Rewrites the stored fields of an existing row and resets both start flags to 0. A null
		// deadline is written as an empty string.
		String eventID = messageEvent.getEventID();
		String modelID = messageEvent.getModelID();
		String fromUserID = messageEvent.getFromUserID();
		String subject = messageEvent.getSubject();
		String content = messageEvent.getContent();
		if (subject == null)
			subject = "";
		if (content == null)
			content = "";
		if (subject.length() > GlobalStringPara.MAXVARCHARLIMIT) 
			subject = subject
					.substring(0, GlobalStringPara.MAXVARCHARLIMIT - 3) + "...";
		if(content.length() > GlobalStringPara.MAXTEXTLIMIT) 
			content = content.substring(0, GlobalStringPara.MAXTEXTLIMIT - 3) + "...";
		String dueDateStr = "";
		Date deadline = messageEvent.getDeadline();
		if (deadline != null) {
			dueDateStr = DateUtil.getDateString(deadline, "yyyy-MM-dd HH:mm:ss");
		}
		String alertpattern = messageEvent.getAlertPattern();
		long remindTime1 = messageEvent.getRemindTime1();
		long remindTime2 = messageEvent.getRemindTime2();
		String sql = "update t_job_message_event set " + "fModelID='" + escapeSql(modelID)
				+ "'," + "fFromUserID='" + escapeSql(fromUserID) + "'," + "fSubject='"
				+ escapeSql(subject) + "'," + "fContent='" + escapeSql(content) + "',"
				+ "fDeadline='" + dueDateStr + "'," + "fAlertPattern='"
				+ escapeSql(alertpattern) + "'," + "fRemindTime1=" + remindTime1 + ","
				+ "fRemindTime2=" + remindTime2 + ","
			    + "fRemStartFlag1=0,fRemStartFlag2=0 "
				+ "where fToUserID='" + escapeSql(toUserID) + "'"
				+ " and fEventID='" + escapeSql(eventID) + "'";
		MessageDB messageDB = new MessageDB();
		messageDB.setMessageEvent(sql);
	}

	/**
	 * updateStartFlag
	 * 
	 * @param toUserID
	 * @param messageEvent
	 * @param flag1
	 * @param flag2
	 */
	private void updateStartFlag(String toUserID, MessageEvent messageEvent,
			int flag1, int flag2) {
		String eventID = messageEvent.getEventID();
		String sql = "";
		// Only 1 values are written; a 0 leaves that column as it is, and when both are 0 no SQL
		// runs at all.
		if (flag1 == 1 && flag2 == 1) {
			sql = "update t_job_message_event set fRemStartFlag1=1,fRemStartFlag2=1 ";
		} else if (flag1 == 1) {
			sql = "update t_job_message_event set fRemStartFlag1=1 ";
		} else if (flag2 == 1) {
			sql = "update t_job_message_event set fRemStartFlag2=1 ";
		} else {
			sql = "";
		}
		if (!sql.equals("")) {
			sql = sql + " where fEventID='" + escapeSql(eventID) + "' and fToUserID='"
					+ escapeSql(toUserID) + "'";
			MessageDB messageDB = new MessageDB();
			messageDB.setMessageEvent(sql);
		}
	}

	/**
	 * updateCompleteFlag
	 * 
	 * @param toUserID
	 * @param messageEvent
	 * @param flag1
	 * @param flag2
	 */
	private void updateCompleteFlag(String toUserID, MessageEvent messageEvent,
			int flag1, int flag2) {
		String eventID = messageEvent.getEventID();
		String sql = "";
		// Same rule as updateStartFlag: only 1 values are written, and a 0 never clears a complete
		// flag.
		if (flag1 == 1 && flag2 == 1) {
			sql = "update t_job_message_event set fRemCompleteFlag1=1,fRemCompleteFlag2=1 ";
		} else if (flag1 == 1) {
			sql = "update t_job_message_event set fRemCompleteFlag1=1 ";
		} else if (flag2 == 1) {
			sql = "update t_job_message_event set fRemCompleteFlag2=1 ";
		} else {
			sql = "";
		}
		if (!sql.equals("")) {
			sql = sql + " where fEventID='" + escapeSql(eventID) + "' and fToUserID='"
					+ escapeSql(toUserID) + "'";
			MessageDB messageDB = new MessageDB();
			messageDB.setMessageEvent(sql);
		}
	}

	/**
	 * as what it said, set alarm timer
	 * 
	 * @param remindDate
	 * @param currDate
	 * @param toUserID
	 * @param messageEvent
	 */
	private boolean setAlertTimer(Date remindDate, Date currDate,
			Date deadline, long leftms, long scanCyc, String toUserID,
			MessageEvent messageEvent, String key) {
		boolean success = false;
		ArrayList taskList = null;
		// The lead time in milliseconds between the reminder and the deadline.
		long remindTime = deadline.getTime() - remindDate.getTime();
		// deadline>=currdate, if current schedule is left no more than one
		// scan cycle, run it immediately
		if (remindDate.compareTo(currDate) >= 0
				&& (leftms - remindTime) <= scanCyc) {
			success = true;

			MessageTask task = new MessageTask(toUserID, messageEvent);
			String eventid=messageEvent.getEventID();
			logger.warn("START--setAlertTimer:"+eventid);
			logger.warn("START<"+eventid+"> "+"subject--"+messageEvent.getSubject());
			logger.warn("START<"+eventid+"> "+"toUser--"+messageEvent.getToUserID());
			logger.warn("START<"+eventid+"> "+"deadline--"+DateUtil.getDateString(messageEvent.getDeadline(), "yyyy-MM-dd HH:mm:ss"));
			logger.warn("START<"+eventid+"> "+"remindtime1--"+messageEvent.getRemindTime1());
			logger.warn("START<"+eventid+"> "+"remindtime2--"+messageEvent.getRemindTime2());
			logger.warn("START<"+eventid+"> "+"remtag--"+messageEvent.getRemTag());
			logger.warn("START<"+eventid+"> "+"current--"+DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
			logger.warn("START<"+eventid+"> "+"should run at--"+DateUtil.getDateString(remindDate, "yyyy-MM-dd HH:mm:ss"));
			try {
				// run is called directly on the calling thread, so the send finishes before
				// dealAlert goes on. Any exception it throws makes this reminder count as not
				// started.
				task.run();
				pool.put(key, taskList);
			} catch (Exception e) {
				logger.warn(e.toString());
				success = false;
			}
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * Doubles single quotes so a value can be placed inside a SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so "it's" becomes "it''s" inside a quoted SQL literal. A null
		// input is returned as null.
		if (value == null)
			return null;
		return value.replaceAll("'", "''");
	}
}
