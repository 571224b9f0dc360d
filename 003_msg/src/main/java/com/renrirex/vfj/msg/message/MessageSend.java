/*
 * Delivers notifications to users identified by user ID over three channels: email through
 * EmailDbAPI, a stored leave-word record through update_DAO, and SMS through the JBBSMessageQueue
 * named SMSSERVER_Q. For email and SMS, EpassUtil first resolves the user ID into an address or
 * mobile number, and delivery is quietly skipped when none is found. sendSMSByMobileNum splits SMS
 * text into packets, and doJMessage writes each packet to the queue using one shared message
 * object. Most failures are caught and logged rather than thrown to the caller.
 */
package com.renrirex.vfj.msg.message;

import com.renrirex.ecan.sm.message.leavewords.bean.MessageBean;
import com.renrirex.ecan.sm.message.leavewords.dao.update_DAO;
import com.renrirex.message.JBBSMessage;
import com.renrirex.message.JBBSMessageQueue;
import com.renrirex.vfj.common.tool.DateUtil;
import com.renrirex.vfj.db.dao.KeyGenerator;
import com.renrirex.vfj.email.bo.EmailDbAPI;
import com.renrirex.vfj.msg.common.EpassUtil;

import org.apache.log4j.Logger;

import sun.io.CharToByteConverter;

public class MessageSend {
	private static Logger logger = Logger.getLogger(MessageSend.class.getName());
	
	public MessageSend() {
	}

	/**
	 * 发送epass邮件
	 * 
	 * @param String
	 *            fromUserID 发邮件用户号(epass用户号)
	 * @param String
	 *            toUserID 接收邮件用户号(epass用户号)
	 * @param String
	 *            content 邮件内容
	 * @return boolean flag true 发送成功,false 失败.
	 */
	public static boolean sendMail(String fromUserID, String toUserID,
			String subject, String content) {
		EmailDbAPI sysMail = new EmailDbAPI();
		boolean flag = false;
		try {
			String fromEmail = EpassUtil.getEmailByUserID(fromUserID);
			String loginName = EpassUtil.getLoginNameByUserID(fromUserID);
			// The sender's address is looked up first, and a missing or empty one returns false
			// before the recipient is even resolved.
			if ((fromEmail == null) || (fromEmail.equals(""))) {
				return false;
			} else {
				String toMail = EpassUtil.getEmailByUserID(toUserID);
				if ((toMail == null) || (toMail.equals(""))) {
					return false;
				} else {
					// The result is whatever EmailDbAPI reports; an exception anywhere in the
					// lookups or the send leaves flag false.
					flag = sysMail.sendMail(loginName, toMail, fromEmail,
							subject, content);
					logger.warn("SEND--sendMail:");
					logger.warn("SEND<> subject--"+subject);
					logger.warn("SEND<> toUser--"+toUserID);
					logger.warn("SEND<> content--"+content);
					logger.warn("SEND<> current--"+DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
				}
			}
		} catch (Exception e) {
			logger.warn(e.toString());
		}
		return flag;
	}

	/**
	 * 发送epass留言
	 * 
	 * @param String
	 *            fromUserID 留言用户号(epass用户号)
	 * @param String
	 *            toUserID 接收留言用户号(epass用户号)
	 * @param String
	 *            content 留言内容
	 */
	public static void sendLeavingWord(String fromUserID, String toUserID,
			String subject, String content) {
		try {
			/**
			 * 保存留言到数据库中
			 */
			update_DAO  leavewordDao = new update_DAO ();
			MessageBean theMessageBean = null;
			// Each leave-word gets a fresh numeric key from the fmessageid sequence, stored in its
			// string form.
			int themessageid = KeyGenerator.getInstance().getNextKey("fmessageid");
			String  messageid = String.valueOf(themessageid ) ;
			theMessageBean = new MessageBean();
			theMessageBean.setContent(content);
			theMessageBean.setMessageID(messageid);
			theMessageBean.setSubject(subject);
			theMessageBean.setSenderID(fromUserID);
			theMessageBean.setSaveFlag("1");
			theMessageBean.setLeaveingTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss") ) ;
			theMessageBean.setReceiverID(toUserID);
			leavewordDao.addWords(theMessageBean) ;
		} catch (Exception e) {
			logger.warn(e.toString());
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param String
	 *            toUserID 接收短信用户号(epass用户号)
	 * @param String
	 *            content 短信内容
	 * @return void
	 */
	public static void sendShortMessage(String toUserID, String content) {
		// A null number or null content becomes an empty string, so the checks and log lines below
		// never see null.
		String mobileNum = EpassUtil.getMobilePhoneByUserID(toUserID);
		if (mobileNum == null)
			mobileNum = "";
		if (content == null)
			content = "";
		// No SMS is queued without a number, but the attempt is still logged below.
		if (!mobileNum.equals("")) {
			sendSMSByMobileNum(mobileNum, content);
		}
		logger.warn("SEND--sendShortMessage:");
		logger.warn("SEND<> toUser--"+toUserID);
		logger.warn("SEND<> content--"+content);
		logger.warn("SEND<> current--"+DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * 通过手机号发送短信
	 * 
	 * @param String
	 *            mobileNum 手机号码
	 * @param String
	 *            content 短信内容
	 * @return void
	 */
	public static void sendSMSByMobileNum(String mobileNum, String content) {
		if (mobileNum == null)
			mobileNum = "";
		if (!mobileNum.equals("")) {
			// A NUL character is used both to pad the number and to terminate packets.
			char c = (char) 0;
			String st = String.valueOf(c);
			// 首先对短信完成数据准备，分包；
			if (mobileNum.length() < 16) {
				for (int j = mobileNum.length(); j < 16; j++) {
					mobileNum = mobileNum + st;
				}
			}
			// 将所有要发送的内容转为GBK码
			CharToByteConverter converter = null;
			String[] sMesArray = null;
			try {
				converter = CharToByteConverter.getConverter("GBK");
			} catch (Exception e) {
				logger.error(e);
			}
			// Lengths here are counted in chars. For 150 chars, the first pass gives 3 packets.
			// Adding 2 chars for each extra packet gives 154, which is still 3 packets. Packet 0
			// holds chars 0 to 69, packet 1 holds the next 68 plus a NUL, and packet 2 holds the
			// last 12 plus a NUL; packets 1 and 2 then get the prefix.
			if (content.length() > 70) {
				int Mtotal = 0;
				int num = content.length();
				if (num % 70 > 0)
					Mtotal = num / 70 + 1;
				else
					Mtotal = num / 70;
				num = num + (Mtotal - 1) * 2; // 每一包为70字节，其中前两个字节是特殊预留的,要减掉
				if (num % 70 > 0)
					Mtotal = num / 70 + 1;
				else
					Mtotal = num / 70;
				sMesArray = new String[Mtotal];
				// Only the first packet takes a full 70 chars, and it gets no NUL terminator;
				// middle packets take 68.
				sMesArray[0] = content.substring(0, 70);
				content = content.substring(70, content.length());
				for (int j = 1; j < Mtotal - 1; j++) {
					sMesArray[j] = content.substring(0, 68) + st;
					content = content.substring(68, content.length());
				}
				sMesArray[Mtotal - 1] = content.substring(0, content.length())
						+ st;
				for (int j = 1; j < Mtotal; j++) // 从第二包开始加前缀
					sMesArray[j] = "\ufffd\ufffd:" + sMesArray[j];
			} else {
				// Content of 70 chars or fewer goes out as a single NUL-terminated message.
				content = content + st;
			}
			try {

				JBBSMessageQueue jMessageQueue = new JBBSMessageQueue();
				jMessageQueue.createQueue("SMSSERVER_Q", false); // SMSSERVER_Q
																	// 短信服务进程的队列名，不能改变
				JBBSMessage jMessage = new JBBSMessage();
				// sMesArray is set only on the split path, so null here means the single-message
				// case.
				if (sMesArray != null && sMesArray.length > 0) {
					for (int j = 0; j < sMesArray.length; j++) {
						doJMessage(sMesArray[j], converter, jMessage, jMessageQueue,
								mobileNum);
					}
				} else {
					doJMessage(content, converter, jMessage, jMessageQueue, mobileNum);
				}

			} catch (Exception e) {
				logger.warn(e.toString());
			}
		}
	}	
	
	private static void doJMessage(String content, CharToByteConverter converter,
		JBBSMessage jMessage, JBBSMessageQueue jMessageQueue, String mobileNum) {
		try {
			logger.warn("[MessageSend] doJMessage:"+DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
			logger.warn("content--"+content);
			// The length written into the message is the GBK byte count, not the char count, so
			// each Chinese character counts as two.
			byte[] data = converter.convertAll(content.toCharArray());
			int contentLen = data.length;
			jMessage.createMessage(1000); // 消息区大小，消息体最大长度小于消息区大小
			jMessage.messageType = 8; // 消息主类型，保留，无实际意义 为8
			jMessage.messageSubType = 67; // 消息子类型，保留，无实际意义 为67（短信服务标识：C）
			// Message layout is a 16-char number field, then the content length as an int, then
			// the content bytes.
			jMessage.writeString(mobileNum, 16);
			jMessage.writeInt(contentLen);
			jMessage.writeString(content, contentLen); // 消息中传递的业务数据内容
			jMessage.SetDestInfo("SMSSERVER_Q", 0); // SMSSERVER_Q
													// 短信服务中间件的队列名，不能改变，槽位为0
			jMessageQueue.writeMessage(jMessage);
			// The same JBBSMessage is reused for every packet, so it is reset after each write.
			jMessage.resetMessage();
		} catch (Exception e) {
			logger.warn(e.toString());
		}
	}
}
