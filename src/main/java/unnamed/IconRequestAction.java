package unnamed;

import javax.microedition.lcdui.Image;

/** Asks the server for a contact's buddy icon and gives it to the contact when it comes. */
public final class IconRequestAction extends Task {
	private final IconTarget target;
	private final long startTime = System.currentTimeMillis();
	private boolean received;

	public IconRequestAction(IconTarget target) {
		this.target = target;
	}

	public final void login() {
		ByteUtil out = new ByteUtil();
		out.writeString(target.id);
		out.writeString(target.buddyId == null ? "" : target.buddyId);
		send(new DataPacket(16, 4, out.toByteArray()));
	}

	/** The reply: the screen name, then the icon's bytes with a 16-bit length. */
	public final boolean handlePacket(Packet packet) {
		if (!(packet instanceof DataPacket) || ((DataPacket) packet).type != 16 || ((DataPacket) packet).version != 5) return false;
		byte[] p = ((DataPacket) packet).getPayload();
		int at = 2 + ByteUtil.readShort(p, 0);
		if (!target.id.equals(StringCodec.fromBytes(p, 2, at - 2))) return false;
		int size = ByteUtil.readShort(p, at);
		target.setImage(Image.createImage(p, at + 2, size));
		received = true;
		return true;
	}

	public final boolean isConnected() {
		return received;
	}

	public final boolean isFailed() {
		return !received && startTime + 30000 < System.currentTimeMillis();
	}
}
