package unnamed;

/** The connection of an OSCAR account: it reads FLAP frames and hands each packet to its queue. */
public final class Channel implements Runnable {
	public TaskQueue owner;
	public StreamTransport transport;
	public Thread thread;
	/** When a frame was last sent, and how many frames were read. */
	public volatile long timestamp;
	public int counter;
	private volatile boolean closed;

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public final synchronized void send(Packet packet) {
		if (closed) return;
		transport.write(packet.serialize());
		timestamp = currentTime();
	}

	public final void run() {
		try {
			byte[] header = new byte[6];
			while (!closed) {
				transport.readFully(header);
				byte[] payload = new byte[ByteUtil.readShort(header, 4)];
				if (payload.length > 0) transport.readFully(payload);
				counter++;
				Packet packet = Packet.parse(header, payload);
				if (packet != null) owner.deliver(packet);
			}
		} catch (Exception e) {
			if (!closed) owner.handleError(e instanceof ProtocolException ? (ProtocolException) e : new ProtocolException(120, 6, (byte) 0));
		}
	}

	public final void close() {
		closed = true;
		if (transport != null) transport.close();
	}
}
