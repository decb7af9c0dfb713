package unnamed;

/**
 * A sign-on frame (FLAP channel 1): the plain hello (kind 1), the cookie for the second server
 * (kind 2), or the screen name with the hidden password (kind 3).
 */
public final class ProfileRecord extends Packet {
	private String user;
	private String password;
	private byte[] cookie;

	public ProfileRecord() {
	}

	public ProfileRecord(byte kind) {
	}

	public ProfileRecord(byte[] cookie) {
		this.cookie = cookie;
	}

	public ProfileRecord(byte[] cookie, byte kind) {
		this(cookie);
	}

	public ProfileRecord(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public ProfileRecord(String user, String password, byte kind) {
		this(user, password);
	}

	public final int getKind() {
		return user != null ? 3 : cookie != null ? 2 : 1;
	}

	/** The client's name, id, country and language fields. */
	public static void writeProfile(ByteUtil out, boolean challenge) {
		out.writeField(3, StringCodec.toBytes(Config.getString(19)));
		out.writeIntField(22, 266);
		out.writeField(14, StringCodec.toBytes("us"));
		out.writeField(15, StringCodec.toBytes("en"));
		if (challenge) out.writeField(0x4A, new byte[] { 1 });
	}

	public final byte[] serialize() {
		ByteUtil out = new ByteUtil();
		out.writeInt(1);
		if (getKind() == 3) {
			out.writeField(1, StringCodec.toBytes(user));
			out.writeField(2, ByteUtil.decodeBytes(StringCodec.toBytes(password)));
			writeProfile(out, false);
		} else if (getKind() == 2) {
			out.writeField(6, cookie);
		}
		byte[] body = out.toByteArray();
		byte[] frame = new byte[6 + body.length];
		Packet.writeHeader(frame, 1, body.length);
		System.arraycopy(body, 0, frame, 6, body.length);
		return frame;
	}
}
