/*
 * Keeps the contact list and shows it as a menu with two rows per contact, the contact then its
 * buddy. The constructor loads contacts from the "roster" store; each change goes through store,
 * which writes them all back and rebuilds the rows. Keys open the main menu or one of three
 * confirmation dialogs whose onFinished calls delete, clear or disconnect.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The roster's contact list: each contact and its buddy, kept in the "roster" store. The left
 * soft key and select open the main menu; clear deletes a contact, # clears all, * disconnects,
 * each after asking.
 */
public final class RosterNavigator extends MenuScreen {
	public final Vector contacts = new Vector();
	private final Vector rows = new Vector();

	public RosterNavigator(FakeDisplay display) {
		this.display = display;
		textProvider = new TextProvider(Strings.contactsItem);
		// A missing or unreadable store is ignored; contacts read before the failure stay in the
		// list.
		try {
			DataInputStream in = Storage.openInput("roster", 0);
			// Record layout, matching store: a count, then per contact three UTF strings (name,
			// address, buddy uid) and a flag for an account.
			for (int n = in.readInt(); n > 0; n--) {
				Contact c = new Contact(in.readUTF(), in.readUTF(), in.readUTF());
				// The account's contents are not stored; a set flag only restores a new Account.
				if (in.readBoolean()) c.account = new Account();
				contacts.addElement(c);
			}
			in.close();
		} catch (Exception x) {
		}
		// Rows must be built here, because getItem and getItemCount read only rows.
		update();
	}

	public final int getItemCount() {
		return rows.size();
	}

	public final MenuEntry getItem(int index) {
		return (MenuEntry) rows.elementAt(index);
	}

	/**
	 * rows is derived from contacts, so any change to contacts shows only after this runs.
	 */
	private void update() {
		rows.removeAllElements();
		for (int i = 0; i < contacts.size(); i++) {
			Contact c = (Contact) contacts.elementAt(i);
			rows.addElement(c);
			rows.addElement(c.buddy);
		}
		// Keeps the selection in range: with 3 contacts there are 6 rows, so a selectedIndex of 7
		// becomes 5; with no rows it becomes 0.
		if (selectedIndex >= rows.size()) selectedIndex = Math.max(0, rows.size() - 1);
		repaint();
	}

	public final void store() {
		try {
			DataOutputStream out = Storage.openOutput();
			out.writeInt(contacts.size());
			for (int i = 0; i < contacts.size(); i++) {
				Contact c = (Contact) contacts.elementAt(i);
				out.writeUTF(c.name);
				out.writeUTF(c.address);
				out.writeUTF(c.buddy.uid);
				out.writeBoolean(c.account != null);
			}
			Storage.commit(out, "roster", 0, true);
		} catch (Exception x) {
		}
		// Write failures are swallowed, but update still runs so the screen matches the list in
		// memory.
		update();
	}

	public final boolean isLoggedIn() {
		return AppState.getInstance().network.connected;
	}

	public final Contact currentContact() {
		Object item = selectedItem();
		// A buddy row resolves to its contact, so a delete acts on the whole pair.
		return item instanceof Buddy ? ((Buddy) item).contact : (Contact) item;
	}

	public final void addContact(Contact contact) {
		contacts.addElement(contact);
		store();
	}

	public final void deleteContact(Contact contact) {
		contacts.removeElement(contact);
		store();
	}

	public final void clearAll() {
		contacts.removeAllElements();
		store();
	}

	public final void disconnect() {
		AppState.getInstance().network.disconnect();
		repaint();
	}

	public final void showError(Exception error) {
		Alerts.showAlert(Strings.errorItem, error.getMessage());
	}

	public final void activate() {
		new MainMenu(display, this);
	}

	protected final void keyPressed(int key) {
		// -6 opens the menu; clear asks only when a contact is selected and star only while
		// connected; other keys go to MenuScreen.
		if (key == -6) activate();
		else if (key == Settings.keyClear && currentContact() != null) new DeleteConfirm(this, Strings.contactItem, currentContact().displayName(), display, this);
		else if (key == Canvas.KEY_POUND) new ClearConfirm(this, Strings.contactsItem, Strings.contactsItem, display, this);
		else if (key == Canvas.KEY_STAR && isLoggedIn()) new DisconnectConfirm(this, Strings.connectItem, Strings.connectItem, display, this);
		else super.keyPressed(key);
	}

	static final class DeleteConfirm extends Dialog {
		private final RosterNavigator navigator;

		static {
			MultiME.classLoaded("kw");
		}
	
		/** query user on delete */
		public DeleteConfirm (RosterNavigator navigator, String title, String message, FakeDisplay display, Displayable parent) {
			super(title, message, display, parent);
		
			this.navigator = navigator; 
	  	}

		public final void onFinished () {
			// The contact is looked up again when the dialog finishes, so the current selection is
			// deleted.
			navigator.deleteContact(navigator.currentContact());
		}

		public final void onCancel() { }

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("kw");
		}

		public static void staticSuperCleaningRoutine() {}
	
	}

	static final class ClearConfirm extends Dialog {
		private final RosterNavigator navigator;

		static {
			MultiME.classLoaded("mv");
		}
	
		/** query user on clear */
		public ClearConfirm (RosterNavigator navigator, String title, String message, FakeDisplay display, Displayable parent) {
			super(title, message, display, parent);
			this.navigator = navigator;
		}

		public final void onFinished () {
			navigator.clearAll();
		}

		public final void onCancel() { }

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("mv");
		}

		public static void staticSuperCleaningRoutine() {}

	}

	static final class DisconnectConfirm extends Dialog {
		private final RosterNavigator navigator;

		static {
			MultiME.classLoaded("or");
		}
	
		/** query user on disconnect */
		public DisconnectConfirm (RosterNavigator navigator, String title, String message, FakeDisplay display, Displayable parent) {
			super(title, message, display, parent);
			this.navigator = navigator;
		}
	
		public final void onFinished () {
			navigator.disconnect();
		}

		public final void onCancel() { }

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("or");
		}

		public static void staticSuperCleaningRoutine() {}

	}
}
