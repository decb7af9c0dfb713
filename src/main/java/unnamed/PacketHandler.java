/*
 * Dispatches incoming packets. An ItemRecord of kind 2 becomes a ProtocolException, while
 * DataPackets that are not TypedPackets are routed by type and version: 3/11 is a contact coming
 * online, 3/12 a contact going offline, 4/7 an incoming message and 4/20 a typing notice. Presence
 * and message parsing both walk type-length-value fields in the payload, and each contact change
 * ends with ItemRegistry.notifyChanged.
 */
package unnamed;

/**
 * Takes the OSCAR packets that no task claims: contacts coming and going (with their client
 * named from its capabilities), messages, typing, away-message notifications, and requests.
 */
public final class PacketHandler {
	private final TaskQueue queue;

	public PacketHandler(TaskQueue queue) {
		this.queue = queue;
	}

	public final void handle(Packet packet) throws ProtocolException {
		OscarAccount connection = queue.connection;
		if (packet instanceof ItemRecord && ((ItemRecord) packet).getKind() == 2) {
			throw new ProtocolException(119, ((ItemRecord) packet).getIndex(), (byte) 0);
		}
		if (!(packet instanceof DataPacket) || packet instanceof TypedPacket) return;
		DataPacket data = (DataPacket) packet;
		byte[] p = data.getPayload();
		// The payload starts with a one-byte name length and the name, and an online notice skips
		// four more bytes before its fields begin.
		if (data.type == 3 && (data.version == 11 || data.version == 12)) {
			int length = ByteUtil.readByte(p, 0);
			PageItem item = (PageItem) connection.findContact(StringCodec.fromBytes(p, 1, length));
			if (item == null) return;
			if (data.version == 12) {
				// PageItem.setStatus treats 0 as offline.
				item.setStatus((byte) 0);
			} else {
				presence(connection, item, p, 1 + length + 4);
			}
			ItemRegistry.notifyChanged(item);
		} else if (data.type == 4 && data.version == 7) {
			message(connection, p);
		} else if (data.type == 4 && data.version == 20) {
			// The name length is a short at offset 10, after ten header bytes, which is the same
			// layout sendTyping writes, and a trailing value of 2 means typing.
			int length = ByteUtil.readShort(p, 10);
			MsnContactBase item = connection.findContact(StringCodec.fromBytes(p, 12, length));
			if (item != null) {
				item.typing = ByteUtil.readShort(p, 12 + length) == 2;
				ItemRegistry.notifyChanged(item);
			}
		}
	}

	/** The user-info fields: status (6), capabilities (0x0D), direct-connection info (0x0C). */
	private static void presence(OscarAccount connection, PageItem item, byte[] p, int offset) {
		int status = 0;
		byte[] capabilities = new byte[0];
		int id = 0;
		int[] values = new int[3];
		// Each field is a two-byte type, a two-byte length and the value, so offset advances by 4
		// plus the value length, and a null value ends the loop.
		while (offset < p.length) {
			byte[] value = ByteUtil.readTlvValue(p, offset);
			if (value == null) break;
			int type = ByteUtil.readShort(p, offset);
			offset += 4 + value.length;
			if (type == 6 && value.length >= 4) {
				status = ByteUtil.readShort(value, 2);
			} else if (type == 0x0D) {
				capabilities = value;
			} else if (type == 0x0C && value.length >= 37) {
				id = ByteUtil.readShort(value, 9);
				// Three ints sit at value offsets 23, 27 and 31, which is why at least 37 bytes
				// are required.
				for (int i = 0; i < 3; i++) values[i] = (int) ByteUtil.readInt(value, 23 + 4 * i);
			} else if (type == 0x1D && value.length > 4) {
				Request request = new Request(connection, item.getUin(), new String[] { ByteUtil.urlEncode(item.getUin()) });
				connection.handleMessage(request);
			}
		}
		// For example, a status word of 0x0001 gives index 2, stored as 3, which setStatus maps to
		// state 2 (away); a missing status field leaves 0 and stores 1 (online).
		item.setStatus((byte) (1 + PageItem.statusIndex(status)));
		ClientTable.instance.applyRecords(item.client, capabilities, values, id);
	}

	/** An incoming ICBM: plain text on channel 1; on channel 2 a plug-in notification or a request. */
	private static void message(OscarAccount connection, byte[] p) throws ProtocolException {
		byte[] cookie = new byte[8];
		System.arraycopy(p, 0, cookie, 0, 8);
		int channel = ByteUtil.readShort(p, 8);
		int length = ByteUtil.readByte(p, 10);
		String sender = StringCodec.fromBytes(p, 11, length);
		// Two bytes after the name are skipped, then a count of fields, each of which is skipped
		// as 4 plus its length.
		int offset = 11 + length + 2;
		int count = ByteUtil.readShort(p, offset);
		offset += 2;
		for (int i = 0; i < count; i++) {
			offset += 4 + ByteUtil.readShort(p, offset + 2);
		}
		while (offset < p.length) {
			byte[] value = ByteUtil.readTlvValue(p, offset);
			// Unlike presence, a truncated field here fails the whole packet and reports the
			// offset.
			if (value == null) throw new ProtocolException(136, offset, (byte) 1);
			int type = ByteUtil.readShort(p, offset);
			offset += 4 + value.length;
			if (channel == 1 && type == 2) {
				// Each fragment is an id byte, a byte, and a size short, and id 1 has 4 bytes
				// before its text; for example, size 9 at f = 0 gives 5 text bytes from offset 8,
				// and the next fragment starts at f = 13.
				for (int f = 0; f + 4 <= value.length; ) {
					int size = ByteUtil.readShort(value, f + 2);
					if (ByteUtil.readByte(value, f) == 1 && size >= 4) {
						String text = StringCodec.fromBytes(value, f + 8, size - 4);
						connection.post(new MessageEvent(sender, connection, ByteUtil.now(false), text, false));
					}
					f += 4 + size;
				}
			} else if (channel == 2 && type == 5 && value.length >= 26) {
				// Bytes 10 to 25 hold the capability, inner fields start at 26, and a later 0x2711
				// field replaces an earlier one.
				Digest capability = new Digest(copy(value, 10, 16));
				int at = 26;
				byte[] extra = null;
				while (at + 4 <= value.length) {
					int t = ByteUtil.readShort(value, at);
					int size = ByteUtil.readShort(value, at + 2);
					if (t == 0x2711) extra = copy(value, at + 4, size);
					at += 4 + size;
				}
				if (capability.equals(RemoteNotificationTask.key) && extra != null) {
					PluginTask answer = RemoteNotificationTask.parseNotification(connection, sender, extra, 0);
					if (answer != null) answer.execute();
				} else {
					// Any other capability, or a missing 0x2711 field, becomes a Request that
					// carries the message cookie.
					Request request = new Request(connection, sender, new String[] { extra == null ? null : StringCodec.fromBytes(extra) });
					request.cookie = cookie;
					connection.handleMessage(request);
				}
			}
		}
	}

	/**
	 * Offset plus length must lie within data, otherwise arraycopy throws.
	 */
	static byte[] copy(byte[] data, int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(data, offset, out, 0, length);
		return out;
	}
}
