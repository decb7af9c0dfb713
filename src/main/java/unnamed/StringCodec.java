package unnamed;

import java.io.UnsupportedEncodingException;

/** Text to UTF-8 bytes and back, and the plain text checks. */
public final class StringCodec {
	public static byte[] toBytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	public static String fromBytes(byte[] data) {
		return fromBytes(data, 0, data.length);
	}

	public static String fromBytes(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data, offset, length);
		}
	}

	/** One char a byte, for the printable client names inside capabilities. */
	public static String decodeAscii(byte[] data, int offset, int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (data[offset + i] & 0xFF);
		}
		return new String(chars);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Line ends become '\n'; null becomes "". */
	public static String normalize(String text) {
		return text == null ? "" : ByteUtil.replace(ByteUtil.replace(text, "\r\n", "\n"), "\r", "\n");
	}
}
