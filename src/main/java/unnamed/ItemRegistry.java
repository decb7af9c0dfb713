package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An account: its contacts and groups, its sign-in and status, the events it receives, and the
 * record store its state is kept in. Each protocol fills in the hooks.
 */
public abstract class ItemRegistry {
	public Vector items = new Vector();
	public Vector groups = new Vector();
	public String username = "";
	public String password = "";
	/** The account's status object. */
	public StateFlags pageState;
	/** The away status whose title and description others may ask for; index -1 when none. */
	public PageState awayStatus = new PageState();
	public int statusIndex;
	/** Feature bits; bit 0 set means the account waits to be ready before it takes edits. */
	public int mask;
	/** The record store this account is kept in. */
	public String storeName;
	/** The last error shown for this account. */
	public ProtocolException lastError;

	protected abstract void connect();

	public abstract void disconnect();

	public abstract boolean isOnline();

	public abstract String getIdLabel();

	public abstract MsnGroupBase createGroup(String name);

	protected abstract MsnContactBase createBuddy(String id, String name);

	public abstract ImageFrame getStatusIcon();

	/* The server side of each edit; the default makes the edit on this phone, then calls its hook. */
	protected void addGroup(MsnGroupBase group) {
		groups.addElement(group);
		onGroupAdded(group);
	}

	protected void removeGroup(MsnGroupBase group) {
		groups.removeElement(group);
		onGroupRemoved(group);
	}

	protected void renameGroup(MsnGroupBase group, String name) {
		group.name = name;
		onGroupNamed(group, name);
	}

	protected void addBuddy(MsnContactBase buddy) {
		items.addElement(buddy);
	}

	protected void removeBuddy(MsnContactBase buddy) {
		items.removeElement(buddy);
	}

	protected void renameBuddy(MsnContactBase buddy, String name) {
		buddy.setName(name);
		onContactNamed(buddy, name);
	}

	protected void moveBuddy(MsnContactBase buddy, MsnGroupBase group) {
		buddy.setGroup(group);
		onContactMoved(buddy, group);
	}

	/* Hooks called after an edit on the phone. */
	protected void onGroupAdded(MsnGroupBase group) {
	}

	protected void onGroupRemoved(MsnGroupBase group) {
	}

	protected void onGroupNamed(MsnGroupBase group, String name) {
	}

	protected void onContactNamed(MsnContactBase contact, String name) {
	}

	protected void onContactMoved(MsnContactBase contact, MsnGroupBase group) {
	}

	/** Sends the own status after sign-in. */
	protected void updateStatus() {
	}

	/** Sends a newly chosen status. */
	protected void applyStatus() {
	}

	protected void loadState(byte[] state) throws IOException {
	}

	protected byte[] saveState() throws IOException {
		return new byte[0];
	}

	protected MsnContactBase readBuddy(DataInputStream in) throws IOException {
		return createBuddy(in.readUTF(), in.readUTF());
	}

	protected void writeBuddy(DataOutputStream out, MsnContactBase buddy) throws IOException {
		out.writeUTF(buddy.getEmail());
		out.writeUTF(buddy.getName());
	}

	/** A request from another user that no task claimed. */
	protected void handleMessage(Request request) {
	}

	protected void onStart() {
	}

	protected void onEvent(ServiceEvent event) {
	}

	protected void onRefresh() {
	}

	public void onPrepare(ChatScreen screen) {
	}

	public boolean isReady() {
		return isOnline();
	}

	public final void start() {
		load();
		onStart();
	}

	public final String getPassword() {
		return password == null ? "" : password;
	}

	public final void setStatus(byte index) {
		statusIndex = index;
		pageState.value = index;
		if (isOnline()) applyStatus();
		save();
	}

	public final MsnContactBase findContact(String id) {
		for (int i = 0; i < items.size(); i++) {
			MsnContactBase c = (MsnContactBase) items.elementAt(i);
			if (c.getEmail().equals(id)) return c;
		}
		return null;
	}

	public final MsnGroupBase findGroup(int id) {
		for (int i = 0; i < groups.size(); i++) {
			MsnGroupBase g = (MsnGroupBase) groups.elementAt(i);
			if (g.id == id) return g;
		}
		return null;
	}

	/** Takes the roster the server sent in place of the one held. */
	public final void setLists(Vector newGroups, Vector newItems) {
		if (newGroups != groups) {
			groups.removeAllElements();
			for (int i = 0; i < newGroups.size(); i++) groups.addElement(newGroups.elementAt(i));
		}
		if (newItems != items) {
			items.removeAllElements();
			for (int i = 0; i < newItems.size(); i++) items.addElement(newItems.elementAt(i));
		}
		save();
		refresh();
	}

	public final void clearContacts() {
		items.removeAllElements();
		groups.removeAllElements();
		refresh();
	}

	public final void onLoggedIn() {
		lastError = null;
		updateStatus();
		save();
		refresh();
	}

	public final void refresh() {
		onRefresh();
		Navigator.refreshList();
	}

	public final void showError(ProtocolException error) {
		if (Progress.account == this) Progress.start(null);
		lastError = error;
		Navigator.showError(this, error);
	}

	/** An incoming message or notice: it goes to the contact's conversation. */
	public final void post(ServiceEvent event) {
		onEvent(event);
		MsnContactBase contact = findContact(event.userId);
		if (contact != null) contact.addEvent(event);
		refresh();
	}

	public static void notifyChanged(MsnContactBase contact) {
		contact.getService().refresh();
	}

	public final void load() {
		try {
			DataInputStream in = Storage.openInput(storeName, 0);
			username = in.readUTF();
			password = in.readUTF();
			statusIndex = in.readByte();
			byte[] state = new byte[in.readInt()];
			in.readFully(state);
			loadState(state);
			in = Storage.openInput(storeName, 1);
			for (int n = in.readInt(); n > 0; n--) {
				MsnGroupBase g = createGroup(in.readUTF());
				g.id = in.readInt();
				groups.addElement(g);
			}
			for (int n = in.readInt(); n > 0; n--) {
				int group = in.readInt();
				MsnContactBase c = readBuddy(in);
				if (group >= 0) c.setGroup((MsnGroupBase) groups.elementAt(group));
				items.addElement(c);
			}
		} catch (Exception e) {
		}
	}

	public final void save() {
		try {
			DataOutputStream out = Storage.openOutput();
			out.writeUTF(username);
			out.writeUTF(getPassword());
			out.writeByte(statusIndex);
			byte[] state = saveState();
			out.writeInt(state.length);
			out.write(state);
			Storage.commit(out, storeName, 0, true);
			out = Storage.openOutput();
			out.writeInt(groups.size());
			for (int i = 0; i < groups.size(); i++) {
				MsnGroupBase g = (MsnGroupBase) groups.elementAt(i);
				out.writeUTF(g.name);
				out.writeInt(g.id);
			}
			out.writeInt(items.size());
			for (int i = 0; i < items.size(); i++) {
				MsnContactBase c = (MsnContactBase) items.elementAt(i);
				out.writeInt(groups.indexOf(c.getGroup()));
				writeBuddy(out, c);
			}
			Storage.commit(out, storeName, 1, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
