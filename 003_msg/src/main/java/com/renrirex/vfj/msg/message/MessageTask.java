/*
 * Runnable that carries out one scheduled reminder for one recipient. It logs the event, sends it
 * over each channel listed in the event's alert pattern, and then marks that reminder as completed
 * in t_job_message_event. The recipient comes from the constructor, not from the event. Any
 * exception ends the run with an error log.
 */
package com.renrirex.vfj.msg.message;

import com.renrirex.vfj.common.tool.DateUtil;
import com.renrirex.vfj.msg.db.MessageDB;
import com.renrirex.vfj.msg.event.MessageEvent;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class MessageTask implements Runnable {
	private static Logger Log = Logger.getLogger(MessageTask.class.getName());
	private MessageEvent messageEvent = null;
	private String toUserID="";

	public MessageTask(String toUserID,MessageEvent messageEvent) {
		this.messageEvent = messageEvent;
		this.toUserID = toUserID;
	}

	public void run() {
		try {
			String alertPattern=messageEvent.getAlertPattern();
			if(alertPattern==null)
				alertPattern="";
			String eventID=messageEvent.getEventID();
			if(eventID==null)
				eventID="";
			Log.warn("RUN--runTask:"+eventID);
			Log.warn("RUN<"+eventID+"> "+"subject--"+messageEvent.getSubject());
			// This logs the event's own recipient field, while sending and the flag update use the
			// toUserID passed to the constructor.
			Log.warn("RUN<"+eventID+"> "+"toUser--"+messageEvent.getToUserID());
			Log.warn("RUN<"+eventID+"> "+"sendtype--"+alertPattern);
			Log.warn("RUN<"+eventID+"> "+"deadline--"+DateUtil.getDateString(messageEvent.getDeadline(), "yyyy-MM-dd HH:mm:ss"));
			Log.warn("RUN<"+eventID+"> "+"remindtime1--"+messageEvent.getRemindTime1());
			Log.warn("RUN<"+eventID+"> "+"remindtime2--"+messageEvent.getRemindTime2());
			Log.warn("RUN<"+eventID+"> "+"remtag--"+messageEvent.getRemTag());
			Log.warn("RUN<"+eventID+"> "+"current--"+DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
			String subject = messageEvent.getSubject(); // 主题
			String content = messageEvent.getContent(); // 内容
			String fromUserID = messageEvent.getFromUserID(); // 发件人
			String modelID=messageEvent.getModelID();
			// The alert pattern is a comma-separated list of channel codes. For "1,3" both mail
			// and SMS go out; codes other than 1 and 3 are ignored.
			StringTokenizer st = new StringTokenizer(alertPattern, ",");
			while (st.hasMoreElements()) {
				String tmpPattern = st.nextElement().toString();
				if (tmpPattern.equals("1")) { // 发邮件
					MessageSend.sendMail(fromUserID, toUserID, subject, content);
				} else if (tmpPattern.equals("3")) { // 发短信
					MessageSend.sendShortMessage(toUserID, content);
				} 
			}
			// 修改提醒标识
			String sql="";
			// The remind tag decides which completion flag is set: "1" sets fRemCompleteFlag1, "2"
			// sets fRemCompleteFlag2, and any other value updates nothing.
			String remTag=messageEvent.getRemTag();
			MessageDB messageDB = new MessageDB();
				if(remTag.equals("1")){
					sql = "update t_job_message_event set fRemCompleteFlag1='1' where fEventID ="+eventID+" and fToUserID="+toUserID;
					messageDB.setMessageEvent(sql);
				}
				else if(remTag.equals("2")){
					sql = "update t_job_message_event set fRemCompleteFlag2='1' where fEventID ="+eventID+" and fToUserID="+toUserID;
					messageDB.setMessageEvent(sql);
				}
		} catch (Exception e) {
			Log.error(" [MessageTask] run error:" + e.toString());
		}
	}
}
