/*
 * Sends one roster edit as a batch: a start packet, one or two item packets, then an end packet,
 * and then waits. A reply of type 19, version 14 is read as 16-bit results. If all are zero, the
 * change is applied to the owner's groups or items, which are then saved and refreshed. Otherwise
 * the task fails with the first nonzero code. It also fails when no success arrives within 30
 * seconds.
 */
package unnamed;

/**
 * One edit of the stored OSCAR roster: add (1), remove (2) or rename (3) a group or a contact, or
 * move a contact between groups. It is sent between a start and an end of edits; once the server
 * acknowledges it the account's lists take the change.
 */
public final class SyncOperation extends Task {
	private final Group group;
	private final PageItem item;
	private final int operation;
	private final Group from;
	private final Group to;
	private final long startTime = System.currentTimeMillis();
	/**
	 * 0 before login, 1 while waiting for the acknowledgement, 2 when done, -1 when refused.
	 */
	private int state;

	public SyncOperation(Group group, int operation) {
		this(group, null, operation, null, null);
	}

	public SyncOperation(PageItem item, int operation) {
		this(null, item, operation, null, null);
	}

	public SyncOperation(PageItem item, Group from, Group to) {
		this(null, item, 4, from, to);
	}

	private SyncOperation(Group group, PageItem item, int operation, Group from, Group to) {
		this.group = group;
		this.item = item;
		this.operation = operation;
		this.from = from;
		this.to = to;
	}

	/**
	 * Indexed by operation: add uses subtype 8, remove 10 and rename 9. Index 0 is unused, and a
	 * move does not read the table.
	 */
	private static final int[] snacs = { 0, 8, 10, 9 };

	public final void login() {
		OscarAccount owner = session.connection;
		send(new DataPacket(19, 17));
		if (group != null) {
			send(new DataPacket(19, snacs[operation], entry(group.name, group.id, 0, 1, new byte[0])));
		} else {
			// An item with no id (0 or -1) gets a fresh one from the account before it is packed,
			// and keeps it afterwards.
			if (item.id == 0 || item.id == -1) item.id = owner.nextUniqueId();
			ByteUtil alias = new ByteUtil();
			alias.writeField(305, StringCodec.toBytes(item.getLabel()));
			// A move is a remove from the old group followed by an add to the new one, both with
			// the same item id and alias field.
			if (operation == 4) {
				send(new DataPacket(19, 10, entry(item.getUin(), from.id, item.id, 0, alias.toByteArray())));
				send(new DataPacket(19, 8, entry(item.getUin(), to.id, item.id, 0, alias.toByteArray())));
			} else {
				int groupId = item.getGroup() == null ? 0 : item.getGroup().id;
				send(new DataPacket(19, snacs[operation], entry(item.getUin(), groupId, item.id, 0, alias.toByteArray())));
			}
		}
		send(new DataPacket(19, 18));
		state = 1;
	}

	/**
	 * Layout: the name as writeString puts it, then 16-bit group id, item id, type and field
	 * length, then the fields. Groups are sent with type 1 and no fields; contacts with type 0 and
	 * the alias field.
	 */
	private static byte[] entry(String name, int groupId, int itemId, int type, byte[] fields) {
		ByteUtil out = new ByteUtil();
		out.writeString(name);
		out.writeShort(groupId);
		out.writeShort(itemId);
		out.writeShort(type);
		out.writeShort(fields.length);
		out.writeBytes(fields);
		return out.toByteArray();
	}

	/** The acknowledgement: one 16-bit result an item, 0 for done. */
	public final boolean handlePacket(Packet packet) {
		if (state != 1 || !(packet instanceof DataPacket)) return false;
		DataPacket data = (DataPacket) packet;
		if (data.type != 19 || data.version != 14) return false;
		byte[] p = data.getPayload();
		// i + 1 < p.length ignores a trailing odd byte, and an empty payload counts as success.
		for (int i = 0; i + 1 < p.length; i += 2) {
			if (ByteUtil.readShort(p, i) != 0) {
				state = -1;
				reportError(new ProtocolException(116, ByteUtil.readShort(p, i), (byte) 1));
				return true;
			}
		}
		apply(session.connection);
		state = 2;
		return true;
	}

	private void apply(OscarAccount owner) {
		if (group != null) {
			if (operation == 1) owner.groups.addElement(group);
			if (operation == 2) owner.groups.removeElement(group);
		} else if (operation == 1) {
			owner.items.addElement(item);
		} else if (operation == 2) {
			owner.items.removeElement(item);
		} else if (operation == 4) {
			item.setGroupId(to.id);
		}
		owner.save();
		owner.refresh();
	}

	public final boolean isConnected() {
		return state == 2;
	}

	public final boolean isFailed() {
		// The 30 seconds count from construction, not from login, so time spent waiting in the
		// queue counts too.
		return state == -1 || state != 2 && startTime + 30000 < System.currentTimeMillis();
	}
}
