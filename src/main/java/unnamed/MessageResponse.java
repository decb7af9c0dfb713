package unnamed;

/** Answers a request from another user that carries nothing this client takes: it is refused. */
public final class MessageResponse extends Task {
	private final Request request;
	private boolean sent;

	public MessageResponse(Request request) {
		this.request = request;
	}

	public final void login() {
		ByteUtil out = new ByteUtil();
		out.writeBytes(request.cookie);
		out.writeShort(2);
		byte[] name = StringCodec.toBytes(request.name);
		out.writeByte(name.length);
		out.writeBytes(name);
		out.writeShort(3);
		send(new DataPacket(4, 11, out.toByteArray()));
		sent = true;
	}

	public final boolean handlePacket(Packet packet) {
		return false;
	}

	public final boolean isConnected() {
		return sent;
	}

	public final boolean isFailed() {
		return false;
	}
}
