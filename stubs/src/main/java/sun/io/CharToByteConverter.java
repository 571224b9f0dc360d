/*
 * Stand-in for the JDK's old sun.io.CharToByteConverter, which the JDK no longer has; it encodes
 * with java.nio.charset.
 */
package sun.io;

import java.nio.charset.Charset;

public class CharToByteConverter {
	private final Charset charset;

	private CharToByteConverter(Charset charset) {
		this.charset = charset;
	}

	public static CharToByteConverter getConverter(String encoding) {
		return new CharToByteConverter(Charset.forName(encoding));
	}

	public byte[] convertAll(char[] chars) {
		return new String(chars).getBytes(charset);
	}
}
