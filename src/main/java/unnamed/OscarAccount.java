/*
 * Connects one account to a messaging service through a TaskQueue and turns roster edits into
 * queued sync tasks. connect builds the queue with its packet handler and channel, enqueues a
 * login built from configured server settings, then starts the queue's thread. enqueue forwards
 * tasks only while that queue exists, and disconnect tears it down and clears contacts. The
 * remaining methods map the displayed status to protocol codes, choose unused ids, and read and
 * write the saved roster state and buddy records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import multime.MultiME;

public final class OscarAccount extends ItemRegistry {
	/**
	 * Null while disconnected; enqueue then drops tasks and isOnline returns false.
	 */
	TaskQueue connection = null;
	/** The own profile as it was last read; saving sends it back with the changes. */
	IconTarget profile;
	private final ItemType contacts;

	/**
	 * The SyncOperation code is 1 for add, 2 for remove and 3 for rename, for groups and buddies
	 * alike.
	 */
	protected final void addGroup(MsnGroupBase group) {
		enqueue(new SyncOperation((Group) group, 1));
	}

	protected final void addBuddy(MsnContactBase buddy) {
		enqueue(new SyncOperation((PageItem) buddy, 1));
	}

	protected final void connect() {
		this.connection = new TaskQueue(this);

		final TaskQueue connection = this.connection;
		connection.handler = new PacketHandler(connection);
		connection.channel = new Channel();
		connection.channel.owner = connection;
		final MessengerSession login;
		try {
			final String user = connection.connection.username;
			final String password = connection.connection.getPassword();

			// The server is the first token of config string 1 after newlines become spaces, with
			// carriage returns stripped. With no colon, ":" and config string 2 are appended.
			final String endpoint = ByteUtil.split(Config.getString(1).replace(
					'\n', ' '), ' ')[0];

			final String server = ByteUtil.replace(endpoint, "\r", "");
			// append the default port when the configured server has none
			login = new MessengerSession(user, password,
					0 > endpoint.indexOf(':') ? server + ":"
							+ Config.getString(2) : server);
		} catch (ProtocolException ex) {
			// If the login cannot be built, the error is reported to the queue and no thread
			// starts.
			connection.handleError(ex);

			return;
		}
		// The login is queued before the worker thread starts.
		connection.enqueue(login);
		Events.post("G", login);
		Thread.yield();

		if (Config.isEnabled(139)) {

			new PhotoLoader().load();
		}
		Thread.yield();

		connection.thread = new Thread(connection);
		connection.thread.start();
	}

	public final void disconnect() {
		if (null == this.connection) {
			return;
		}
		// Resets the queue before dropping it, then empties contacts and the traffic counters.
		this.connection.reset();
		this.connection = null;

		clearContacts();

		TrafficCounter.getInstance().reset();
	}

	public final boolean isOnline() {
		if (null != this.connection) {
			return this.connection.keepAliveEnabled;
		}
		return false;
	}

	protected final void removeBuddy(MsnContactBase buddy) {
		enqueue(new SyncOperation((PageItem) buddy, 2));
	}

	public final int getStatusCode() {
		PageState state = (PageState) this.pageState;
		return state.getStatusValue();
	}

	public final ImageFrame getStatusIcon() {
		if (isOnline()) {
			return this.pageState.getIcon();
		}
		return PageState.defaultState.getIcon();
	}

	/**
	 * Sends setup and ready requests. A mapped type of 2 sets status 4 and a type of 3 sets status
	 * 1; otherwise the status is left unchanged.
	 */
	protected final void updateStatus() {

		byte statusType = mapStatusType();

		SessionRequests.sendSetup(this);
		SessionRequests.sendReady(this);
		if (-1 != statusType) {
			setStatus(2 == statusType ? (byte) 4 : (byte) 1);
		}
	}

	public final ItemType getContacts() {
		// Needs an active connection; with none, reading its server throws NullPointerException.
		this.contacts.setServer(this.connection.server);
		return this.contacts;
	}

	protected final void applyStatus() {
		SessionRequests.sendStatus(this, getProtocolStatus());
	}

	/**
	 * Uses the low 16 bits of the status code: 256 maps to 3, 512 to 2, and anything else to -1.
	 */
	private byte mapStatusType() {
		final int value = 65535 & getStatusCode();
		switch (value) {
		case 256:
			return 3;

		case 512:
			return 2;
		default:
			return -1;
		}
	}

	/**
	 * A mapped status wins; otherwise the status index picks the code, and any index outside 0 to
	 * 4 gives 4.
	 */
	public final byte getProtocolStatus() {

		final byte mapped = mapStatusType();
		if (-1 != mapped) {
			return mapped;
		}
		switch (this.statusIndex) {
		case 1:
			return 3;

		case 2:
			return 4;
		case 3:
			return 5;

		case 4:
			return 2;
		case 0:

			return 1;
		default:
			return 4;
		}
	}

	public final MsnGroupBase createGroup(String name) {
		Group g = new Group(this, name);
		g.setId(nextUniqueId());
		return g;
	}

	protected final MsnContactBase createBuddy(String name, String label) {
		String displayPrefix = label == null ? name : label;
		try {
			PageItem contact = new PageItem(this, name);
			contact.update(-1, -1, displayPrefix, false);
			return contact;
		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Draws random ids until one differs from previousId and from every group id and each item's
	 * id, altB, altC and altD, compared on 16 bits. For a non-negative random value the id lies in
	 * 4096 to 32766.
	 */
	public final int nextUniqueId() {
		do {
			final int id = ByteUtil.randomInt() % 28671 + 4096;
			if (id == previousId) {
				continue;
			}

			boolean found = false;

			for (int index = groups.size() - 1; index >= 0; --index) {

				final Group g = (Group) groups.elementAt(index);
				if (g.id == id) {

					found = true;

					break;
				}
			}

			for (int index = items.size() - 1; index >= 0; --index) {

				final PageItem c = (PageItem) items.elementAt(index);
				if ((c.id & 0xFFFF) == id) {

					found = true;

					break;
				}
				if (((c.altB & 0xFFFF) == id) || ((c.altC & 0xFFFF) == id)
						|| ((c.altD & 0xFFFF) == id)) {
					found = true;

					break;
				}
			}

			if (!found) {
				return id;
			}
		} while (true);

	}

	public int previousId = 0;
	public int rosterVersion;

	/**
	 * Six bytes: the int roster version, then the roster count as an unsigned short, in the same
	 * order as saveState. Bits of the count above 16 are lost.
	 */
	protected final void loadState(final byte[] message)
			throws IOException {

		final ByteArrayInputStream bais = new ByteArrayInputStream(message);

		final DataInputStream dis = new DataInputStream(bais);
		this.rosterVersion = dis.readInt();

		this.rosterCount = dis.readUnsignedShort();
	}

	/**
	 * Loads the icon for the buddy id held in the target.
	 */
	public final void fetchBuddyIcon(IconTarget t) {

		final String target = t.buddyId;

		final String url = "http://api.oscar.aol.com/expressions/get"
				+ "?f=native&type=buddyIcon" + "&t=" + target;
		new PhotoLoader(t, url).load();

	}

	protected final byte[] saveState() throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(this.rosterVersion);

		dos.writeShort(this.rosterCount);

		return baos.toByteArray();
	}

	/**
	 * Field order must match writeBuddy: id, group id, status, name, label, then the three alt
	 * values. The id is narrowed to a short.
	 */
	protected final MsnContactBase readBuddy(DataInputStream dis)
			throws IOException {
		final int id = dis.readInt();
		final int groupId = dis.readInt();
		final byte status = dis.readByte();
		final String name = dis.readUTF();
		final String label = dis.readUTF();
		final int blParam = dis.readInt();
		final int flParam = dis.readInt();
		final int plParam = dis.readInt();
		final PageItem c = (PageItem) createBuddy(name, label);
		c.id = (short) id;
		c.setGroupId(groupId);
		c.setStatus(status);
		c.setName(label);
		c.setAltC(blParam);
		c.setAltD(flParam);
		c.setAltB(plParam);
		c.commit();
		return c;
	}

	protected final void writeBuddy(DataOutputStream dos,
			MsnContactBase item) throws IOException {
		final PageItem c = (PageItem) item;
		dos.writeInt(c.id & 0xFFFF);
		dos.writeInt(c.getGroupId());
		dos.writeByte(c.getStatus());
		dos.writeUTF(c.getName());
		dos.writeUTF(c.getLabel());
		// Only the low 16 bits of each alt value are saved, so higher bits are lost on reload.
		dos.writeInt(c.altC & 0xFFFF);
		dos.writeInt(c.altD & 0xFFFF);
		dos.writeInt(c.altB & 0xFFFF);
	}

	/**
	 * A request with field 0 set gets an icon target for that buddy id and is completed here;
	 * otherwise a response task is queued.
	 */
	protected final void handleMessage(Request item) {
		String extradat = item.getField(0);
		if (extradat == null) {
			enqueue(new MessageResponse(item));
		} else {
			IconTarget target = new IconTarget(this);
			target.buddyId = extradat;
			item.attach(target);
			item.complete();
		}
	}

	protected final void removeGroup(MsnGroupBase item) {
		enqueue(new SyncOperation((Group) item, 2));

	}

	protected final void renameGroup(MsnGroupBase targetg, String string) {
		targetg.name = string;

		enqueue(new SyncOperation((Group) targetg, 3));

	}

	protected final void renameBuddy(MsnContactBase targetc, String name) {
		targetc.setName(name);

		enqueue(new SyncOperation((PageItem) targetc, 3));

	}

	/**
	 * The sync task carries both the buddy's current group and the target group.
	 */
	protected final void moveBuddy(MsnContactBase targetc, MsnGroupBase targetg) {
		enqueue(new SyncOperation((PageItem) targetc,
				(Group) targetc.getGroup(), (Group) targetg));

	}

	public final String getIdLabel() {
		return "UIN";
	}

	public final boolean isReady() {
		// Ready when the base class says so or when bit 0 of the mask is clear.
		if ((super.isReady()) || (0 == ByteUtil.getBit(this.mask, 0))) {
			return true;
		}

		return false;
	}

	public final void enqueue(Task task) {
		if (null != this.connection) {
			this.connection.enqueue(task);
		}
	}

	public OscarAccount() {

		this.contacts = new ItemType();
		this.rosterCount = 0;
		// Version -1 and count 0 stay until loadState replaces them.
		this.rosterVersion = -1;
		this.pageState = new PageState();

		// Seeds attributes with a null entry under the key from config int 96.
		this.attributes.put(Config.getInt(96), null);
	}

	public int rosterCount;
	public DataBuffer attributes = new DataBuffer();

	public final void queueIconRequest(IconTarget t) {
		enqueue(new IconRequestAction(t));
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dh");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dh");
	}
}
