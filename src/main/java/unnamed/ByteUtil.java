/*
 * Static helpers read and write fixed-width numbers into caller arrays in either byte order. They
 * also split, replace and escape strings, parse text with fallbacks and read length-prefixed
 * strings from streams. An instance is an append-only buffer: each write grows it through ensure,
 * then appends at size. toByteArray copies out the bytes written so far.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Static readers and writers of big- and little-endian numbers, string helpers, random numbers
 * and time; as an instance, a growing byte buffer that packets are built in.
 */
public final class ByteUtil {
	/**
	 * One generator shared by every randomInt call.
	 */
	private static final Random random = new Random();
	/** The XOR key that the plain sign-in path hides the password with. */
	private static final byte[] roast = { -13, 38, -127, -60, 57, -122, -37, -110, 113, -93, -71, -26, 83, 122, -107, 124 };

	private byte[] buffer = new byte[32];
	/**
	 * Count of bytes written; buffer positions at or past it are unused.
	 */
	private int size;

	public static int readByte(byte[] data, int offset) {
		return data[offset] & 0xFF;
	}

	public static int readShort(byte[] data, int offset) {
		return readShortOrdered(data, offset, true);
	}

	public static int readShortOrdered(byte[] data, int offset, boolean bigEndian) {
		return (int) readOrdered(data, offset, 2, bigEndian);
	}

	public static long readInt(byte[] data, int offset) {
		return readIntOrdered(data, offset, true);
	}

	public static long readIntOrdered(byte[] data, int offset, boolean bigEndian) {
		return readOrdered(data, offset, 4, bigEndian);
	}

	private static long readOrdered(byte[] data, int offset, int count, boolean bigEndian) {
		long value = 0;
		for (int i = 0; i < count; i++) {
			// Each step shifts in the next byte. Bytes 0x01 and 0x02 give 258 big-endian and 513
			// little-endian.
			value = value << 8 | data[offset + (bigEndian ? i : count - 1 - i)] & 0xFF;
		}
		return value;
	}

	public static void writeByte(byte[] data, int offset, int value) {
		data[offset] = (byte) value;
	}

	public static void writeShort(byte[] data, int offset, int value) {
		writeShortOrdered(data, offset, value, true);
	}

	public static void writeShortOrdered(byte[] data, int offset, int value, boolean bigEndian) {
		writeOrdered(data, offset, value, 2, bigEndian);
	}

	public static void writeInt(byte[] data, int offset, long value) {
		writeOrdered(data, offset, value, 4, true);
	}

	/**
	 * Writes the four bytes little-endian, the opposite order to writeInt.
	 */
	public static void writeUnsignedInt(byte[] data, int offset, long value) {
		writeOrdered(data, offset, value, 4, false);
	}

	private static void writeOrdered(byte[] data, int offset, long value, int count, boolean bigEndian) {
		for (int i = 0; i < count; i++) {
			// Byte i holds bits 8i to 8i+7, so the low byte is placed last when big-endian. For
			// example, writeShort(258) stores 0x01, 0x02.
			data[offset + (bigEndian ? count - 1 - i : i)] = (byte) (value >> 8 * i);
		}
	}

	public static int getBit(int mask, int bit) {
		return mask >> bit & 1;
	}

	/** The value of the type-length-value field at offset, or null when it runs past the end. */
	public static byte[] readTlvValue(byte[] data, int offset) {
		if (offset + 4 > data.length) return null;
		// Layout is a 2-byte type, then a big-endian 2-byte length at offset+2, then the value.
		// For example, 00 05 00 02 AA BB gives AA BB.
		int length = readShort(data, offset + 2);
		if (offset + 4 + length > data.length) return null;
		byte[] value = new byte[length];
		System.arraycopy(data, offset + 4, value, 0, length);
		return value;
	}

	/** XORs with the sign-in key; applying it twice gives the bytes back. */
	public static byte[] decodeBytes(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats every 16 bytes, so longer data wraps back to its start.
			out[i] = (byte) (data[i] ^ roast[i % roast.length]);
		}
		return out;
	}

	public static DataInputStream openStream(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** A little-endian 16-bit value. */
	public static int readShort(DataInputStream in) throws IOException {
		// Low byte first, so 0x02, 0x01 reads as 258.
		return in.readUnsignedByte() | in.readUnsignedByte() << 8;
	}

	/** A string with a little-endian length that counts its closing zero byte. */
	public static String readString(DataInputStream in) throws IOException {
		byte[] data = new byte[readShort(in)];
		in.readFully(data);
		// All trailing zero bytes are trimmed, not only the closing one.
		int length = data.length;
		while (length > 0 && data[length - 1] == 0) length--;
		return StringCodec.fromBytes(data, 0, length);
	}

	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		if (text != null) {
			int start = 0;
			for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
				parts.addElement(text.substring(start, end));
			}
			// The tail after the last separator is always added, so empty parts are kept: "a..b"
			// gives "a", "", "b" and "" gives one empty string. Null gives an empty array.
			parts.addElement(text.substring(start));
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String replace(String text, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		// Matches are found left to right and do not overlap, so replacing "aa" in "aaa" changes
		// only the first two characters.
		for (int end; (end = text.indexOf(from, start)) >= 0; start = end + from.length()) {
			sb.append(text.substring(start, end)).append(to);
		}
		return sb.append(text.substring(start)).toString();
	}

	public static String urlEncode(String text) {
		StringBuffer sb = new StringBuffer();
		byte[] bytes = StringCodec.toBytes(text == null ? "" : text);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			// Letters, digits and -_.~ pass through; any other byte becomes %XX with uppercase
			// hex, so a space becomes %20.
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.~".indexOf(b) >= 0) {
				sb.append((char) b);
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return sb.toString();
	}

	private static final String[] xmlPlain = { "&", "<", ">", "\"", "'" };
	private static final String[] xmlEscaped = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

	public static String escapeXml(String text) {
		// The ampersand is replaced first so the ampersands of later entities are not escaped
		// again.
		for (int i = 0; i < xmlPlain.length; i++) text = replace(text, xmlPlain[i], xmlEscaped[i]);
		return text;
	}

	public static String unescapeXml(String text) {
		// Runs in reverse so &amp; is restored last: "&amp;lt;" becomes "&lt;", not "<".
		for (int i = xmlPlain.length - 1; i >= 0; i--) text = replace(text, xmlEscaped[i], xmlPlain[i]);
		return text;
	}

	/** A non-negative random number. */
	public static int randomInt() {
		// Clearing the sign bit gives 0 to 2147483647.
		return random.nextInt() & 0x7FFFFFFF;
	}

	/** The current time in seconds, or in milliseconds. */
	public static long now(boolean seconds) {
		long ms = System.currentTimeMillis();
		return seconds ? ms / 1000 : ms;
	}

	/** Seconds to milliseconds. */
	public static long toTimestamp(long seconds) {
		return seconds * 1000;
	}

	public static int parseIntOr(String text, int fallback) {
		// The long is cut to its low 32 bits, so values outside the int range wrap.
		return (int) parseLong(text, fallback);
	}

	public static long parseLong(String text, long fallback) {
		try {
			// Surrounding spaces are trimmed; null or any parse failure returns fallback.
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	public static int indexOf(Vector items, Object item) {
		return items.indexOf(item);
	}

	/** A dotted IPv4 address ("name/" before it is skipped) as four bytes; anything else gives 0.0.0.0. */
	public static byte[] ipToBytes(String ip) {
		byte[] out = new byte[4];
		String[] parts = split(ip.substring(ip.indexOf('/') + 1), '.');
		// Only exactly four parts are used; a part that does not parse becomes 0, and 300 becomes
		// 44 through the byte cast.
		for (int i = 0; i < 4 && parts.length == 4; i++) {
			out[i] = (byte) parseIntOr(parts[i], 0);
		}
		return out;
	}

	private void ensure(int more) {
		if (size + more > buffer.length) {
			// Grows to double or to the exact need, whichever is larger: size 30, capacity 32 and
			// 10 more give 64.
			byte[] grown = new byte[Math.max(buffer.length * 2, size + more)];
			System.arraycopy(buffer, 0, grown, 0, size);
			buffer = grown;
		}
	}

	public final void writeBytes(byte[] data) {
		ensure(data.length);
		System.arraycopy(data, 0, buffer, size, data.length);
		size += data.length;
	}

	private void put(long value, int count, boolean bigEndian) {
		ensure(count);
		// Writes in place at the end of the used bytes, then advances size.
		writeOrdered(buffer, size, value, count, bigEndian);
		size += count;
	}

	public final void writeShort(int value) {
		put(value, 2, true);
	}

	public final void writeLittleShort(int value) {
		put(value, 2, false);
	}

	public final void writeByte(int value) {
		put(value, 1, true);
	}

	public final void writeLittleInt(long value) {
		put(value, 4, false);
	}

	public final void writeInt(long value) {
		put(value, 4, true);
	}

	/** A 16-bit length, then the bytes. */
	public final void writeString(String text) {
		byte[] data = StringCodec.toBytes(text);
		// The length is big-endian and counts bytes, not characters.
		writeShort(data.length);
		writeBytes(data);
	}

	public final void writeText(String text) {
		writeString(text);
	}

	public final void writeField(int type, byte[] value) {
		writeShort(type);
		writeShort(value.length);
		writeBytes(value);
	}

	public final void writeField(int type, long value) {
		writeShort(type);
		// Length 4 with a big-endian 32-bit value; writeIntField below is the same with length 2
		// and a 16-bit value.
		writeShort(4);
		writeInt(value);
	}

	public final void writeIntField(int type, int value) {
		writeShort(type);
		writeShort(2);
		writeShort(value);
	}

	/** A little-endian field: type, length, then the string with its own length and zero end. */
	public final void writeField(int type, String value) {
		writeLittleShort(type);
		writeLittleString(value);
	}

	/** The same as writeField, with the type already in the byte order the caller wants. */
	public final void writeTaggedString(int tag, String value) {
		writeShort(tag);
		writeLittleString(value);
	}

	private void writeLittleString(String value) {
		byte[] data = StringCodec.toBytes(value == null ? "" : value);
		// The outer length covers the inner length, the bytes and the zero byte. "ab" gives 05 00
		// 03 00 'a' 'b' 00, and null is written as empty.
		writeLittleShort(data.length + 3);
		writeLittleShort(data.length + 1);
		writeBytes(data);
		writeByte(0);
	}

	public final byte[] toByteArray() {
		// A copy trimmed to size, so later writes do not change arrays already returned.
		byte[] out = new byte[size];
		System.arraycopy(buffer, 0, out, 0, size);
		return out;
	}
}
