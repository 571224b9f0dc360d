/*
 * Stand-in for the SMS middleware: instead of handing a message to the SMS server, the queue
 * reads the SMS packet back (16 bytes of mobile number, the text length, the GBK text ended by a
 * zero) and logs it.
 */
package com.renrirex.message;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class JBBSMessageQueue {
	private static Logger logger = Logger.getLogger(JBBSMessageQueue.class);

	private String name;

	public void createQueue(String name, boolean create) {
		this.name = name;
	}

	public void writeMessage(JBBSMessage message) {
		ByteBuffer packet = ByteBuffer.wrap(message.data.array(), 0, message.data.position());
		byte[] mobile = new byte[16];
		packet.get(mobile);
		byte[] text = new byte[packet.getInt()];
		packet.get(text);
		logger.info("queue " + name + " -> " + message.destQueue + "/" + message.destSlot + " type "
				+ message.messageType + "/" + message.messageSubType + ", mobile "
				+ cString(mobile) + ": " + cString(text));
	}

	/** The GBK text up to its terminating zero. */
	private static String cString(byte[] bytes) {
		String text = new String(bytes, JBBSMessage.GBK);
		int end = text.indexOf('\0');
		return end < 0 ? text : text.substring(0, end);
	}
}
