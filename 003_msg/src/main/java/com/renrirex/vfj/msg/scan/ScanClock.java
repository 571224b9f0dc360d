/*
 * Periodic scanner that keeps MessageManager's shared reminder pool in step with the message-event
 * table. The constructor starts a ScanThread that calls processEvent once every scan cycle. Each
 * pass first drops timed-out events from the table and their keys from the pool, then hands newly
 * found events to MessageManager for scheduling. processEvent_old and the two dealAlert overloads
 * instead schedule MessageTask timers through TaskEngine directly and keep the returned TimerTasks
 * in pool lists.
 */
package com.renrirex.vfj.msg.scan;

import com.renrirex.vfj.msg.common.FormatTimeUtil;
import com.renrirex.vfj.msg.common.GlobalStringPara;
import com.renrirex.vfj.msg.db.MessageDB;
import com.renrirex.vfj.msg.event.MessageEvent;
import com.renrirex.vfj.msg.handler.MessageManager;
import com.renrirex.vfj.msg.message.MessageTask;
import com.renrirex.vfj.msg.message.TaskEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ScanClock implements ScanListener {
	protected static Logger logger = Logger.getLogger(ScanClock.class.getName());

	/**
	 * This field is static, so each ScanClock constructed overwrites the cycle that dealAlert
	 * checks against. It is also the thread's sleep time, in milliseconds.
	 */
	private static long scanCyc=GlobalStringPara.DBscanCyc; // 扫描间隔
	/**
	 * This is the same map object as MessageManager.pool, so keys removed here are gone for the
	 * manager too.
	 */
	private static Map pool = MessageManager.pool;
	private ScanThread scanThread;

	public ScanClock(long sc) {
		scanCyc=sc;
		scanThread = new ScanThread(this, sc);
		scanThread.start();
		// 启动响应线程
	}

	/**
	 * 停止响应线程
	 */
	public void stop() {
		// Interrupting the thread makes its sleep throw, which ends ScanThread.run.
		scanThread.interrupt();
	}

	/**
	 * 对系统事项和邮件事项的扫描处理
	 */
	public void processEvent() {
		MessageDB messageDB = new MessageDB();
		try {
			// Timed-out entries are read before they are deleted, so their keys can still be
			// removed from the pool.
			List list=messageDB.listTimeOutMessage();
			messageDB.delTimeOutMessage();
			if(list!=null){
				for(int i=0;i<list.size();i++){
					pool.remove(list.get(i).toString());
				}
			}
			list.removeAll(list);
			
			// The scan receives the current pool; each returned map carries a ToUserID and a
			// MessageEvent.
			list=messageDB.scanMessageEvent(pool);
			if(list!=null&&list.size()>0){
				MessageManager messageManager = MessageManager.getInstance();
				for(int i=0;i<list.size();i++){
					HashMap hashMap=(HashMap)list.get(i);
					String toUserID=(String)hashMap.get("ToUserID");
					MessageEvent messageEvent=(MessageEvent)hashMap.get("MessageEvent");
					messageManager.setAlertSchedule(toUserID,messageEvent);
				}
			}
		} catch (Exception e) {
			logger.error("[ScanClock] processEvent error:"+e.toString());
		}
	}
	
	
	
	/**
	 * 对系统事项和邮件事项的扫描处理
	 */
	public void processEvent_old() {
		MessageDB messageDB = new MessageDB();
		try {
			ArrayList retList = messageDB.delOutDateMessage();
			if (retList != null) {
				for (int i = 0; i < retList.size(); i++) {
					pool.remove(retList.get(i).toString());
				}
			}
			retList.removeAll(retList);
			retList = messageDB.scanMessageEvent_old();
			if ((retList != null) && (retList.size() > 0)) {
				MessageManager messageManager = MessageManager.getInstance();
				for (int i = 0; i < retList.size(); i++) {
					HashMap hashMap=(HashMap)retList.get(i);
					String poolKey = (String) hashMap.get("PoolKey");
					String toUserID=(String)hashMap.get("ToUserID");
					MessageEvent messageEvent=(MessageEvent)hashMap.get("MessageEvent");
					// An event not yet in the pool is scheduled fresh; one already there only gets
					// the reminders whose start flag is still 0.
					if(pool.get(poolKey)==null){
						messageManager.setAlertSchedule(toUserID,messageEvent);
					}
					else{
						ArrayList list=(ArrayList)pool.get(poolKey);
								
						String eventID=messageEvent.getEventID();
						long remindTime1 = messageEvent.getRemindTime1();
						long remindTime2 = messageEvent.getRemindTime2();
						Date deadline=messageEvent.getDeadline();
						long leftms=deadline.getTime()-System.currentTimeMillis();
						Date remindDate1 = new Date(
								deadline.getTime() - remindTime1 * 1000);
						Date remindDate2 = FormatTimeUtil.getYesDateTime(
										deadline, remindTime2);
						Date currDate = new Date();
						int startFlag1=messageEvent.getStartFlag1();
						int startFlag2=messageEvent.getStartFlag2();
						String sql = "";
						// Both reminder offsets must be non-negative for anything to be scheduled
						// here.
						if(remindTime1 >= 0&&remindTime2 >= 0){
							if(startFlag1 == 0){
								// A start flag is written only when its timer was actually
								// scheduled, so an unscheduled reminder is tried again on the next
								// pass.
								if(dealAlert(remindDate1,currDate,deadline,leftms,toUserID,messageEvent,list,poolKey)){
									// 修改提醒标识
									sql = "update t_job_message_event set fRemStartFlag1=1 where fEventID='"+ eventID +"' and fToUserID='"+toUserID+"'";
									messageDB.setMessageEvent(sql);
								}
							}
							
							if(startFlag2 == 0){
								if(dealAlert(remindDate2,currDate,deadline,leftms,toUserID,messageEvent,list,poolKey)){
									// 修改提醒标识
									sql = "update t_job_message_event set fRemStartFlag2=1 where fEventID='"+ eventID +"' and fToUserID='"+toUserID+"'";
									messageDB.setMessageEvent(sql);
								}
							}
							pool.put(poolKey, list);
						} 
					}
						
					
				}
			}
		} catch (Exception e) {
			logger.warn(e.toString());
		}
	}

	/**
	 * 通过事件处理发送方法
	 */
	private boolean dealAlert(MessageEvent messageEvent, String keyValue) {
		boolean flag = false;
		String touserid="";
		try {
			// Tokens are consumed in pairs and the second of each pair is kept, so "12,34" yields
			// recipient "34".
			StringTokenizer st = new StringTokenizer(keyValue, ",");
			while (st.hasMoreElements()) {
				st.nextElement();
				touserid = st.nextElement().toString();
			}
			MessageTask messageTask = new MessageTask(touserid,messageEvent);
			Date remindDate=null;
			// With tag 1 the reminder falls remindTime1 seconds before the deadline; with tag 2
			// FormatTimeUtil derives it from the deadline and the same value.
			if(messageEvent.getRemTag().equals("1"))
				remindDate=new Date(messageEvent.getDeadline().getTime()-messageEvent.getRemindTime1()*1000);
			else if(messageEvent.getRemTag().equals("2"))
				remindDate=FormatTimeUtil.getYesDateTime(messageEvent.getDeadline(), messageEvent.getRemindTime1());
			TimerTask timerTask = TaskEngine.scheduleTask(messageTask,remindDate);
			ArrayList taskList = new ArrayList();
			taskList.add(timerTask);
			
			// This replaces any list already under the key with one that holds only the new timer.
			pool.put(keyValue, taskList);
			flag=true;
		}catch (Exception e) {
			logger.error("[ScanClock] dealAlert error:"+e.toString());
		}
		return flag;
	}

	/**
	 * 通过事件处理调度方法
	 */
	private boolean dealAlert(Date remindDate,Date currDate, Date deadline,long leftms,String toUserID,MessageEvent messageEvent,ArrayList list,String poolKey) {
		long alertedTime=deadline.getTime()-remindDate.getTime();
		boolean flag = false;
		// leftms minus alertedTime is the time from now to the remind date, so a timer is
		// scheduled only if that date is still ahead and falls within one scan cycle. Example: a
		// deadline 3,600,000 ms away with a reminder 3000 s before it leaves 600,000 ms; with
		// scanCyc at 300,000 the reminder waits for a later pass.
		if (	(remindDate.compareTo(currDate)>= 0)
				&& (leftms - alertedTime <= scanCyc)){
				flag = true;
				MessageTask messageTask = new MessageTask(toUserID,messageEvent);
				try{
					TimerTask timerTask = TaskEngine.scheduleTask(messageTask,remindDate);
					// The list argument is replaced by the pool's current list, or by a new list
					// when the key is absent.
					if(pool.get(poolKey)==null){
						list =  new ArrayList();
					}
					else
						list=(ArrayList) pool.get(poolKey);
					list.add(timerTask);
					pool.put(poolKey, list);
				}catch(Exception e){
					logger.warn(e.toString());
					// A scheduling failure reports false, so the caller leaves the start flag
					// unset.
					flag=false;
				}
		}
		return flag;
	}
}
