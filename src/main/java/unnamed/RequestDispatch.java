/*
 * Sends a PluginRequest once: login builds a rendezvous block, wraps it as a channel 2 message to
 * the request's name and marks it sent; replies are never claimed and failure is never reported.
 */
package unnamed;

/** Sends a plug-in request as a channel 2 message under the plug-in's key. */
public final class RequestDispatch extends Task {
	private final PluginRequest request;
	private boolean sent;

	public RequestDispatch(PluginRequest request) {
		this.request = request;
	}

	public final void login() {
		ByteUtil rendezvous = new ByteUtil();
		// Layout: a zero short, the cookie, the task key, then the description and the request
		// data as fields.
		rendezvous.writeShort(0);
		rendezvous.writeBytes(request.cookie);
		rendezvous.writeBytes(request.task.getKey().getBytes());
		rendezvous.writeField(0x0C, StringCodec.toBytes(request.task.describe()));
		rendezvous.writeField(0x2711, request.getData());
		send(new DataPacket(4, 6, PageItem.icbm(request.cookie, 2, request.name, 5, rendezvous.toByteArray())));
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
