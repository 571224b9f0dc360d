/*
 * Stand-in for the SMS middleware: a message packs what is written into a byte area, strings
 * in GBK.
 */
package com.renrirex.message;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class JBBSMessage {
	static final Charset GBK = Charset.forName("GBK");

	public int messageType;

	public int messageSubType;

	ByteBuffer data;

	String destQueue;

	int destSlot;

	public void createMessage(int size) {
		data = ByteBuffer.allocate(size);
	}

	/** Writes the string's bytes into exactly length bytes, cut or padded with zeros. */
	public void writeString(String value, int length) {
		byte[] bytes = value.getBytes(GBK);
		data.put(bytes, 0, Math.min(length, bytes.length));
		for (int i = bytes.length; i < length; i++)
			data.put((byte) 0);
	}

	public void writeInt(int value) {
		data.putInt(value);
	}

	public void SetDestInfo(String queue, int slot) {
		destQueue = queue;
		destSlot = slot;
	}

	public void resetMessage() {
		data.clear();
	}
}
