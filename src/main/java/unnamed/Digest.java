/*
 * Holds either fixed 16 bytes or an MD5 hasher whose sum is computed lazily. getBytes finalizes
 * the hash on first use and caches the result, and hexDigest, equals and hashCode all go through
 * it. The capability constants share one byte pattern and differ only in the byte passed to
 * capability.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * A 16-byte value: a capability that a client announces, or an MD5 sum built with update.
 */
public final class Digest {
	public static Digest PRIMARY = capability(0x49);
	public static Digest SECONDARY = capability(0x4E);
	public static Digest TERTIARY = capability(0x44);
	public static Digest QUATERNARY = capability(0x46);
	public static Digest QUINARY = capability(0x4C);
	public static Digest SENARY = capability(0x41);
	public static Digest SEPTENARY = capability(0x00);

	private byte[] bytes;
	private MessageDigest md5;

	public Digest(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Hashing mode; this throws IllegalStateException if the platform offers no MD5.
	 */
	public Digest() {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			throw new IllegalStateException("MD5");
		}
	}

	/** The 0946xx49-4C7F-11D1-8222-444553540000 family of capabilities. */
	private static Digest capability(int code) {
		return new Digest(new byte[] { 9, 70, 19, (byte) code, 76, 127, 17, -47, -126, 34, 68, 69, 83, 84, 0, 0 });
	}

	public final void update(byte[] data) {
		md5.update(data);
	}

	public final byte[] getBytes() {
		// Once cached, the value is fixed: later update calls no longer change what this returns.
		if (bytes == null) bytes = md5.digest();
		return bytes;
	}

	public final String hexDigest() {
		StringBuffer sb = new StringBuffer();
		byte[] b = getBytes();
		for (int i = 0; i < b.length; i++) {
			// Emits two lowercase hex digits per byte, high nibble first; for example, byte -47
			// gives (-47 >> 4) & 15 = 13, then -47 & 15 = 1, so "d1".
			sb.append("0123456789abcdef".charAt(b[i] >> 4 & 15)).append("0123456789abcdef".charAt(b[i] & 15));
		}
		return sb.toString();
	}

	public final boolean equals(Object other) {
		// Compares by content. Calling it on a hashing Digest finalizes that hash.
		return other instanceof Digest && java.util.Arrays.equals(getBytes(), ((Digest) other).getBytes());
	}

	public final int hashCode() {
		return java.util.Arrays.hashCode(getBytes());
	}
}
