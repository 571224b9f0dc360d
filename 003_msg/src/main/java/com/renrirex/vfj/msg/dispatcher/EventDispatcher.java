/*
 * Dispatches message events through one shared instance: addMessageEvent gives the event an ID
 * from KeyGenerator, then for each recipient notes a missing email or mobile in the caller's map
 * and calls dealWithMessage. That method chooses immediate sending, reminder scheduling, both or
 * neither from the event's flags, filling blank patterns and flags from the per-user, per-module
 * configuration that MessageDB returns. Immediate in-site messages go out through MessageSend,
 * while other channels and all reminder scheduling go to MessageManager. removeMessageEvent undoes
 * an event for one recipient by cancelling the timer tasks kept in the static pool and deleting
 * its database row.
 */
package com.renrirex.vfj.msg.dispatcher;

import com.renrirex.vfj.db.dao.KeyGenerator;
import com.renrirex.vfj.msg.common.EpassUtil;
import com.renrirex.vfj.msg.db.MessageDB;
import com.renrirex.vfj.msg.event.MessageEvent;
import com.renrirex.vfj.msg.handler.MessageManager;
import com.renrirex.vfj.msg.message.MessageSend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 消息事件调度分发
 */
public class EventDispatcher {
	private static EventDispatcher m_instance = null;
	private static Logger logger = Logger.getLogger(EventDispatcher.class);

	private EventDispatcher() {

	};

	/**
	 * Synchronized so that concurrent first calls cannot each create an instance.
	 */
	public static synchronized EventDispatcher getInstance() {
		if (m_instance == null) {
			m_instance = new EventDispatcher();
		}
		return m_instance;
	}

	/**
	 * 增加消息事件方法 map : NoEmail : ArrayList(userID) 返回：没有email的用户ID列表； NoMobile :
	 * ArrayList(userID) 返回：没有Mobile的用户ID列表；
	 * 
	 * @param messageEvent
	 * @param map
	 * @return
	 */
	public String addMessageEvent(MessageEvent messageEvent, HashMap map) {
		String eventid = "";
		if (map == null)
			map = new HashMap();
		// Any lists already under these keys are replaced, so the caller sees only this call's
		// recipients; when the caller passed null, the lists go into a private map and are not
		// returned.
		map.put("NoEmail", new ArrayList());
		map.put("NoMobile", new ArrayList());
		// 为消息配置事件生成ID
		eventid = messageEvent.getEventID();
		// An ID the caller supplied is kept; only a null or blank one draws a new key.
		if (eventid == null || eventid.equals("")) {
			int theEventid;
			// If key generation fails, the warning is logged and nothing is dispatched; the event
			// keeps its null or empty ID, which is what gets returned.
			try {
				theEventid = KeyGenerator.getInstance().getNextKey("job_eventid");
				eventid = String.valueOf(theEventid);
				// The ID is stored on the event before dispatch, so the event handed on for each
				// recipient already carries it.
				messageEvent.setEventID(eventid);
			} catch (Exception e) {
				logger.warn(e.toString());
				return eventid;
			}
		}

		String[] toUserIDList = messageEvent.getToUserIDList();
		String toUserID = messageEvent.getToUserID();

		if (toUserID == null)
			toUserID = "";
		// toUserIDList和toUserID中至少要有一个不为空，否则直接返回
		if ((toUserIDList == null || toUserIDList.length == 0) && toUserID.equals(""))
			return eventid;

		// 如果toUserID有多个人名的话，则一个人一个人读取
		if (toUserIDList != null && toUserIDList.length > 0) {
			// A non-empty toUserIDList wins, and toUserID is then ignored. An empty array falls
			// through to toUserID, which the guard above has found not blank.
			for (int i = 0; i < toUserIDList.length; i++) {
				// Each entry is handled on its own, so an ID listed twice is checked, recorded in
				// the missing lists and sent to twice.
				judgeEmailExist(toUserIDList[i], map);
				judgeMobileNumExist(toUserIDList[i], map);
				dealWithMessage(toUserIDList[i], messageEvent);
			}
		} else {
			judgeEmailExist(toUserID, map);
			judgeMobileNumExist(toUserID, map);
			dealWithMessage(toUserID, messageEvent);
		}

		return eventid;
	}

	/**
	 * 删除消息事件
	 * 
	 * @param eventID
	 * @param toUserID
	 * @return
	 */
	public boolean removeMessageEvent(String eventID, String toUserID) {
		if (eventID == null || eventID.equals(""))
			return false;

		if (toUserID == null || toUserID.equals(""))
			return false;

		// 将时间调度器中的消息事件删除
		String key = eventID + "," + toUserID;
		if (pool.get(key) != null) {
			ArrayList list = (ArrayList) pool.get(key);
			// A failing cancel ends the loop and skips the pool removal, but the database delete
			// below still runs.
			try {
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						TimerTask theTask = (TimerTask) list.get(i);
						theTask.cancel();
					}
					pool.remove(key);
				}
			} catch (Exception e) {
				logger.warn(e.toString());
			}
		}

		// 将数据库中的消息事件删除
		MessageDB messageDB = new MessageDB();
		// Single quotes in the IDs are doubled so that they stay inside the quoted literals; for
		// example, a'b becomes a''b.
		String sql = "delete from  t_job_message_event where fEventID='"
				+ eventID.replace("'", "''") + "' and fToUserID='"
				+ toUserID.replace("'", "''") + "'";
		messageDB.setMessageEvent(sql);

		// True means only that both IDs were non-blank; it does not depend on the pool lookup or
		// on the database call.
		return true;
	}

	/**
	 * 对消息进行处理
	 * 
	 * @param toUserID
	 * @param messageEvent
	 */
	public void dealWithMessage(String toUserID, MessageEvent messageEvent) {
		// 获得相关属性设置
		boolean recordFlag = messageEvent.getRecordFlag();
		String modelID = messageEvent.getModelID();

		// 取得该类消息的默认设置
		MessageDB messageDB = new MessageDB();
		// This configuration is read once here for changeRealtime and changeAlert;
		// dealWithMessageByModel reads it again itself.
		HashMap map = messageDB.getMessageConfig(toUserID, modelID);

		// 如果需要产生具体的消息事件，则根据每个消息事件特定的配置决定消息事件的状态
		if (recordFlag) {
			// 将sendPattern和alertPattern拆分后进行过滤
			String sendPattern = messageEvent.getSendPattern();
			// doFilterPattern turns null into "", which lets changeRealtime and changeAlert call
			// equals on both patterns.
			sendPattern = doFilterPattern(sendPattern);
			String alertPattern = messageEvent.getAlertPattern();
			alertPattern = doFilterPattern(alertPattern);
			messageEvent.setSendPattern(sendPattern);
			messageEvent.setAlertPattern(alertPattern);

			boolean realTimeFlag = messageEvent.getRealtimeFlag();
			boolean alertFlag = messageEvent.getAlertFlag();
			if (!realTimeFlag && !alertFlag) { // 不实时，不提醒，则需要获得默认配置进行初始化
				// With both flags false, the model path copies in the configured alert flag while
				// the realtime flag stays false, so it either does nothing or only schedules
				// reminders.
				dealWithMessageByModel(toUserID, messageEvent);
			} else if (realTimeFlag && !alertFlag) { // 实时发送信息
				// 如果具体消息事件中的实时属性配置为空，则以默认的属性配置为准
				changeRealtime(map, messageEvent);
				// 根据该消息的配置进行发送
				sendByRealTime(toUserID, messageEvent);
			} else if (realTimeFlag && alertFlag) { // 实时发送信息，并进行提醒
				// 如果具体消息事件中的实时属性配置为空，则以默认的属性配置为准
				changeRealtime(map, messageEvent);
				// 根据该消息的配置进行发送
				sendByRealTime(toUserID, messageEvent);

				// 如果具体消息事件中的提醒属性配置为空，则以默认的属性配置为准
				changeAlert(map, messageEvent);
				// changeAlert has to run first so that the scheduled reminder carries the
				// filled-in alert pattern.
				setAlertSchedule(toUserID, messageEvent);
			} else if (!realTimeFlag && alertFlag) { // 不实时发送信息，但进行提醒
				// 如果具体消息事件中的提醒属性配置为空，则以默认的属性配置为准
				changeAlert(map, messageEvent);
				setAlertSchedule(toUserID, messageEvent);
			}

		} else {// 如果不需要产生具体的消息事件，则获得该模块的相关属性设置
			dealWithMessageByModel(toUserID, messageEvent);
		}

	}

	/**
	 * Unlike dealWithMessage, this overwrites the event's alert flag, both patterns and both
	 * remind times from the configuration, whatever the event held; missing entries become false,
	 * "" and 0. Only the realtime flag comes from the event. Map values are read as Boolean,
	 * String and Long.
	 */
	private void dealWithMessageByModel(String toUserID,
			MessageEvent messageEvent) {
		String modelID = messageEvent.getModelID();
		MessageDB messageDB = new MessageDB();
		HashMap map = messageDB.getMessageConfig(toUserID, modelID);
		boolean realTimeFlag = messageEvent.getRealtimeFlag();
		Boolean theAlertFlag = (Boolean) map.get("AlertFlag");
		boolean alertFlag = false;
		if (theAlertFlag == null)
			alertFlag = false;
		else
			alertFlag = theAlertFlag.booleanValue();

		// 获得默认的是否提醒属性
		messageEvent.setAlertFlag(alertFlag);

		// 获得默认的消息发送方式属性
		String recpattern = (String) map.get("RecPattern");
		if (recpattern == null)
			recpattern = "";
		messageEvent.setSendPattern(recpattern);

		// 获得默认的提醒发送方式属性
		String alertpattern = (String) map.get("AlertPattern");
		if (alertpattern == null)
			alertpattern = "";
		messageEvent.setAlertPattern(alertpattern);

		// 获得默认的提醒时间-点属性
		long remindTime1 = 0;
		long remindTime2 = 0;
		if (map.get("RemindTime1") != null) {
			remindTime1 = ((Long) map.get("RemindTime1")).longValue();
		}
		if (map.get("RemindTime2") != null) {
			remindTime2 = ((Long) map.get("RemindTime2")).longValue();
		}
		messageEvent.setRemindTime1(remindTime1);
		messageEvent.setRemindTime2(remindTime2);

		// 根据该消息的配置进行发送或提醒
		if (!realTimeFlag && !alertFlag) { // 不实时，不提醒
			return;
		} else if (realTimeFlag && !alertFlag) { // 实时发送信息
			sendByRealTime(toUserID, messageEvent);
		} else if (realTimeFlag && alertFlag) { // 实时发送信息，并进行提醒
			sendByRealTime(toUserID, messageEvent);
			setAlertSchedule(toUserID, messageEvent);
		} else if (!realTimeFlag && alertFlag) { // 不实时发送信息，但进行提醒
			setAlertSchedule(toUserID, messageEvent);
		}

	}

	/**
	 * 根据消息的配置进行发送
	 * 
	 * @param toUserID
	 * @param messageEvent
	 */
	private void sendByRealTime(String toUserID, MessageEvent messageEvent) {
		String recPattern = "";
		recPattern = messageEvent.getSendPattern();
		if (recPattern == null)
			recPattern = "";

		// With no pattern nothing is sent, not even through MessageManager.
		if (recPattern.equals(""))
			return;

		// 根据不同的发送方式，调用各自程序组件进行发送
		StringTokenizer str = new StringTokenizer(recPattern, ",");
		boolean leaveword = false; // 留言不能被重复发送
		boolean othermessage = false; // 其它消息发送方式只要出现就发送一次
		while (str.hasMoreElements()) {
			String tmpPattern = str.nextElement().toString();
			// Token "2" sends one leaving word however often it appears, and every other token
			// only sets othermessage; for "1,2,2,3" this makes one sendLeavingWord call and one
			// MessageManager call.
			if (tmpPattern.equals("2")) { // 如果采用站内信息发送方式
				if (!leaveword) {
					leaveword = true;
					String subject = messageEvent.getSubject();
					String content = messageEvent.getContent();
					String fromUserID = messageEvent.getFromUserID();
					MessageSend.sendLeavingWord(fromUserID, toUserID, subject,
							content);
					logger
							.info("job send by realtime: send leavingword from UserID:"
									+ fromUserID
									+ " to UserID:"
									+ toUserID
									+ ",subject is " + subject);
				}

			} else
				othermessage = true;

		}
		if (othermessage) {
			MessageManager theMessageManager = MessageManager.getInstance();
			// MessageManager receives the whole event, whose send pattern still lists every token.
			theMessageManager.sendByRealTime(toUserID, messageEvent);

		}

	}

	/**
	 * Within this class, each call comes after the alert pattern, and on the model path the remind
	 * times, have been filled in.
	 */
	public void setAlertSchedule(String toUserID, MessageEvent messageEvent) {
		MessageManager theMessageManager = MessageManager.getInstance();
		theMessageManager.setAlertSchedule(toUserID, messageEvent);
	}

	/**
	 * 将消息事件中的实时发送方式属性按照模块默认参数设置
	 * 
	 * @param map
	 * @param messageEvent
	 */
	private void changeRealtime(HashMap map, MessageEvent messageEvent) {
		// Only a blank pattern is replaced, so a non-blank one from the event wins over the module
		// default; a null pattern would throw here, which dealWithMessage prevents by filtering
		// first.
		String recPattern = messageEvent.getSendPattern();
		// 如果消息事件中没有具体实时方案设置，则从默认的模块设置中获得
		if (recPattern.equals("")) {
			recPattern = (String) map.get("RecPattern");
			if (recPattern == null)
				recPattern = "";
			messageEvent.setSendPattern(recPattern);
		}
	}

	/**
	 * 将消息事件中的提醒方式属性按照模块默认参数设置
	 * 
	 * @param map
	 * @param messageEvent
	 */
	private void changeAlert(HashMap map, MessageEvent messageEvent) {
		// Any exception, such as one from a null alert pattern, is logged and leaves the event's
		// pattern unchanged.
		try {
			String alertPattern = messageEvent.getAlertPattern();
			// 如果消息事件中没有具体提醒方案设置，则从默认的模块设置中获得
			if (alertPattern.equals("")) {
				alertPattern = (String) map.get("AlertPattern");
				if (alertPattern == null)
					alertPattern = "";
				messageEvent.setAlertPattern(alertPattern);

			}
		} catch (Exception e) {
			logger.warn(e.toString());
		}
	}

	/**
	 * 将消息的发送方式过滤，去掉重复的部分
	 * 
	 * @param pattern
	 * @return
	 */
	private String doFilterPattern(String pattern) {
		String tmpstr = "";
		if (pattern == null || pattern.equals(""))
			return tmpstr;

		// The first occurrence of each token is kept in order and empty tokens are dropped:
		// "1,2,,1,3" becomes "1,2,3". Tokens are not trimmed, so "1" and " 1" both stay.
		ArrayList list = new ArrayList();
		// 将sendPattern拆分后进行过滤
		String pStrArray[] = pattern.split(",");
		if (pStrArray != null && pStrArray.length > 0) {
			for (int i = 0; i < pStrArray.length; i++) {
				if (list.indexOf(pStrArray[i]) == -1) {
					if (!pStrArray[i].equals(""))
						list.add(pStrArray[i]);
				}
			}
			for (int i = 0; i < list.size(); i++) {
				tmpstr += (String) list.get(i) + ",";
			}
			// This removes the trailing comma; if every token was empty, as for ",,,", the result
			// stays "".
			if (!tmpstr.equals(""))
				tmpstr = tmpstr.substring(0, tmpstr.length() - 1);
		}

		return tmpstr;
	}

	/**
	 * 判断该用户是否有EMAIL，如果没有，则放到没有EMAIL的数组中
	 * 
	 * @param toUserID
	 * @param map
	 */
	private void judgeEmailExist(String toUserID, HashMap map) {
		// The result is never null; a non-numeric ID gives an empty string.
		String tmpEmail = EpassUtil.getEmailByUserID(toUserID);
		if (tmpEmail.equals("")) {
			// 没有email的用户ID列表；
			ArrayList noEmailList = (ArrayList) map.get("NoEmail");
			if (noEmailList == null)
				noEmailList = new ArrayList();
			noEmailList.add(toUserID);
		}
	}

	/**
	 * 判断该用户是否有MOBILE，如果没有，则放到没有MOBILE的数组中
	 * 
	 * @param toUserID
	 * @param map
	 */
	private void judgeMobileNumExist(String toUserID, HashMap map) {
		// As in judgeEmailExist, the result is never null, and a blank number adds the raw ID to
		// the NoMobile list.
		String tmpMobile = EpassUtil.getMobilePhoneByUserID(toUserID);
		if (tmpMobile.equals("")) {
			ArrayList noMobileList = (ArrayList) map.get("NoMobile");
			if (noMobileList == null)
				noMobileList = new ArrayList();
			noMobileList.add(toUserID);
		}
	}

	/**
	 * 事件的定时任务池，key为"事件ID,接收用户ID"，值为该事件的定时任务列表
	 */
	public static Map pool = Collections.synchronizedMap(new HashMap());
}
