package unnamed;

/** An OSCAR status: online, free for chat, away, not available, do not disturb, occupied, invisible. */
public final class PageState extends StateFlags {
	static ImageSet icons = ImageSet.load("/msn-status.png");
	private static final int[] statusValues = { 0x0000, 0x0020, 0x0001, 0x0005, 0x0013, 0x0011, 0x0100 };
	private static final String[] labels = { "online", "chat", "away", "xa", "dnd", "occupied", "invisible" };
	private static final byte[] frames = { 0, 0, 4, 4, 5, 5, 3 };
	/** Shown while the account is offline. */
	public static PageState defaultState = new PageState();
	/** The extra status announced by capability; 0 for none. */
	public byte version;

	public final int getStatusValue() {
		return statusValues[value];
	}

	public final byte getVersion() {
		return version;
	}

	public final String getCode() {
		return this == defaultState ? "offline" : labels[value];
	}

	public final ImageFrame getIcon() {
		return icons.get(this == defaultState ? 1 : frames[value]);
	}

	public final int getPriority() {
		return this == defaultState ? 10 : value;
	}

	public final void setPriority(int priority) {
		value = (byte) priority;
	}

	public final boolean isVisible() {
		return statusValues[value] != 0x0100;
	}

	public static int count() {
		return labels.length;
	}
}
