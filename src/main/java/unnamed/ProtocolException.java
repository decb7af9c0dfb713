package unnamed;

/** A protocol or connection error: its code, a detail number, and whether it ends the session. */
public class ProtocolException extends RuntimeException {
	public final int code;
	public final long detail;
	public final boolean fatal;

	/** A kind of 0 ends the session. */
	public ProtocolException(int code, long detail, byte kind) {
		super("#" + code + "." + detail);
		this.code = code;
		this.detail = detail;
		this.fatal = kind == 0;
	}

	public ProtocolException(int code, long detail) {
		this(code, detail, (byte) 0);
	}
}
