package com.renrirex.vfj.msg.event;

import java.util.Date;

public class MessageEvent{
	
	private String[] toUserIDList = null; 
	private String content = "";     //msg field:content
	private String subject = "";	//msg field:subject
	private String modelID = "";	//msg field:modelID
	private String fromUserID = "";	//msg field:fromUserID
	private String toUserID = "";	//msg user id
	private String eventID = "";
	private Date deadline = null;	//msg field:deadline
	private boolean realtimeFlag = false;	//msg field:realtimeflag
	private boolean recordFlag = false;	//msg field:recordflag, is store in the database
	private boolean alertFlag = false;	//msg field:alertflag, send by schedule
	private String sendPattern = "";	//msg field:sendPattern, for realtime, 1:mail 3:short message
	private String alertPattern = "";	//msg field:alertPattern, for schedule
	private long remindTime1 = 0; 	//msg field:remindTime1, use it like: remindtime1=time, means remind time is remindtime1 second(s) before duetime
	private long remindTime2 = 0;
	private int startFlag1 = 1;	//default is always 1,indicates alarm should be scheduled
	private int startFlag2 = 1;	//default is always 1,indicates alarm should be scheduled
	private String remTag = "";	
	/**
	 * 收件人列表
	 * @param toUserIDList 
	 * 收件人列表
	 */
	public void setToUserIDList(String[] toUserIDList)
	{
		this.toUserIDList = toUserIDList;
	}
	/**
	 * ID数组
	 * @return 
	 * ID数组
	 */
	public String[] getToUserIDList()
	{
		return this.toUserIDList;
	}
	
	/**
	 * To用户
	 * @param toUserID
	 * toUserID String 用户ID
	 */
	public void setToUserID(String toUserID)
	{
		this.toUserID = toUserID;
	}
		
	/**
	 * To用户
	 * @return
	 * String 用户ID
	 */
	public String getToUserID()
	{
		return this.toUserID;
	}
	
		
	/**
	 * 消息内容
	 * @param content String Message content
	 */
	public void setContent(String content)
	{
		this.content = content;
	}
	
	/**
	 * 获取消息内容
	 * @return String Message content
	 */
	public String getContent()
	{
		return this.content;
	}
	
	/**
	 * 主题
	 * @param subject
	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	/**
	 * 主题
	 * @return String
	 */
	public String getSubject()
	{
		return this.subject;
	}
	
	/**
	 * 消息类模块:FI CO MM PP SD SCM WF
	 * @param modelID
	 */
	public void setModelID(String modelID)
	{
		this.modelID = modelID;
	}
	
	/**
	 * 消息类模块:FI CO MM PP SD SCM WF
	 * @return 
	 */
	public String getModelID()
	{
		return this.modelID;
	}
	
	/**
	 * 用户ID
	 * @param userID
	 */
	public void setFromUserID(String userID)
	{
		this.fromUserID = userID;
	}
	
	/**
	 * 用户ID
	 * @return 用户ID
	 */
	public String getFromUserID()
	{
		return this.fromUserID;
	}
	
	/**
	 * 发送时间, 仅Alter类型使用 
	 * @param deadline
	 */
	public void setDeadline(Date deadline)
	{
		this.deadline = deadline;
	}
	
	/**
	 * 发送时间, 仅Alter类型使用 
	 */
	public Date getDeadline()
	{
		return this.deadline;
	}
	
	/**
	 * 是否为实时消息标志
	 * @param flag
	 */
	public void setRealtimeFlag(boolean flag)
	{
		this.realtimeFlag = flag;
	}
	
	/**
	 * 是否为实时消息标志
	 * @return true/false
	 */
	public boolean getRealtimeFlag()
	{
		return this.realtimeFlag;
	}
	
	/**
	 * 是否需要存储消息标志
	 * @param flag
	 */
	public void setRecordFlag(boolean flag)
	{
		this.recordFlag = flag;
	}
	
	/**
	 * 是否需要存储消息标志
	 * @return true/false
	 */
	public boolean getRecordFlag()
	{
		return this.recordFlag;
	}
	
	/**
	 * 是否为提醒消息标志
	 * @param flag
	 */
	public void setAlertFlag(boolean flag)
	{
		this.alertFlag = flag;
	}
	
	/**
	 * 是否为提醒消息标志
	 * @return true/false
	 */
	public boolean getAlertFlag()
	{
		return this.alertFlag;
	}
	
	/**
	 * event id
	 * @param eventID
	 */
	public void setEventID(String eventID)
	{
		this.eventID = eventID;
	}
	
	/**
	 * event id
	 * @return 
	 */
	public String getEventID()
	{
		return this.eventID;
	}
	
	/**
	 * @param sendPattern
	 * 1:mail 3:short message
	 */
	public void setSendPattern(String sendPattern)
	{
		this.sendPattern = sendPattern;
	}
	
	/**
	 * @return 
	 * 1:mail 3:shortmessage
	 */
	public String getSendPattern()
	{
		return this.sendPattern;
	}
	
	/**
	 * @param alertPattern
	 */
	public void setAlertPattern(String alertPattern)
	{
		this.alertPattern = alertPattern;
	}
	
	/**
	 * @return 
	 */
	public String getAlertPattern()
	{
		return this.alertPattern;
	}
	
	/**
	 * remindtime1
	 * @param remindTime1
	 * 
	 */
	public void setRemindTime1(long remindTime1)
	{
		this.remindTime1 = remindTime1;
	}
	
	/**
	 * remindtime1
	 * @return 
	 * 
	 */
	public long getRemindTime1()
	{
		return this.remindTime1;
	}
	
	/**
	 * remindtime2
	 * @param remindTime2
	 * 
	 */
	public void setRemindTime2(long remindTime2)
	{
		this.remindTime2 = remindTime2;
	}
	
	/**
	 * remindtime2
	 * @return 
	 * 
	 */
	public long getRemindTime2()
	{
		return this.remindTime2;
	}
	
	/**
	 * Start Flag1
	 * @param startFlag1
	 * 
	 */
	public void setStartFlag1(int startFlag1)
	{
		this.startFlag1 = startFlag1;
	}
	
	/**
	 * Start Flag1
	 * @return 
	 * 
	 */
	public int getStartFlag1()
	{
		return this.startFlag1;
	}
	
	/**
	 * Start Flag2
	 * @param startFlag2
	 * 
	 */
	public void setStartFlag2(int startFlag2)
	{
		this.startFlag2 = startFlag2;
	}
	
	/**
	 * Start Flag2
	 * @return 
	 * 
	 */
	public int getStartFlag2()
	{
		return this.startFlag2;
	}
	
	/**
	 * Remind Tag
	 * @param remTag
	 * 
	 */
	public void setRemTag(String remTag)
	{
		this.remTag = remTag;
	}
	
	/**
	 * Remind Tag
	 * @return 
	 * 
	 */
	public String getRemTag()
	{
		return this.remTag;
	}
	

}
