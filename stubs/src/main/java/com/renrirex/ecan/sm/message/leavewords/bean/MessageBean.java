/*
 * Stand-in for the in-site message board of another system: one leaving word.
 */
package com.renrirex.ecan.sm.message.leavewords.bean;

public class MessageBean {
	private String messageID;

	private String senderID;

	private String receiverID;

	private String subject;

	private String content;

	private String saveFlag;

	private String leaveingTime;

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSaveFlag(String saveFlag) {
		this.saveFlag = saveFlag;
	}

	public void setLeaveingTime(String leaveingTime) {
		this.leaveingTime = leaveingTime;
	}

	public String toString() {
		return "word " + messageID + " from " + senderID + " to " + receiverID + " at "
				+ leaveingTime + " (save flag " + saveFlag + "): " + subject + " - " + content;
	}
}
