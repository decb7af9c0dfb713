/*
 * Keeps one list screen of every account. Each account row is followed by its ungrouped contacts,
 * then by each group and its contacts, and each row maps back to its object through rows, which is
 * kept parallel to the painted items. Select or menu on a row opens a Menu for that row; its
 * choice comes back through accountCommand, groupCommand or the contact's own onCommand. Text
 * input uses one TextBox: prompt stores a target and a command, and commandAction routes the typed
 * text by the target's type. start must run before showMain or prompt, which use instance
 * directly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The messenger's contact list: each account with its groups and contacts. Select opens the
 * menu of the account or contact in the row; it also shows progress, notes, errors and prompts.
 */
public final class Navigator extends BaseScreen implements CommandListener {
	/**
	 * Plain command ids stay below 100, because STATUS_CHOICE plus a status number encodes a
	 * chosen status.
	 */
	public static final int CONNECT = 1, DISCONNECT = 2, LOGIN = 3, PASSWORD = 4, STATUS = 5, ADD_GROUP = 6,
			ADD_CONTACT = 7, SEARCH = 8, PROFILE = 9, SAVE_PROFILE = 10, NOTE = 11, NICK = 12, RENAME_GROUP = 13,
			REMOVE_GROUP = 14, STATUS_CHOICE = 100;
	private static Navigator instance;
	static Display display;
	/**
	 * The last screen set through setCurrent; an error alert returns to it.
	 */
	private static Displayable shown;
	public final Vector accounts = new Vector();
	/** The account, group or contact of each row. */
	private final Vector rows = new Vector();
	private String note;
	/**
	 * Every prompt shares these commands. commandAction compares them by identity, so anything
	 * other than ok counts as cancel.
	 */
	final Command ok = new Command("OK", Command.OK, 1), cancel = new Command("Cancel", Command.CANCEL, 2);
	/**
	 * The target and command of the open prompt. A new prompt replaces them, so only one prompt is
	 * pending at a time.
	 */
	private Object promptTarget;
	private int promptCommand;
	/** The label of the menu item chosen last: the title of the prompt it opens. */
	static String promptTitle = "";

	private Navigator() {
		super("contacts");
	}

	/** Shows the list of the accounts, each loaded from its store. */
	public static void start(Display display, ItemRegistry[] accounts, String[] stores) {
		Navigator.display = display;
		instance = new Navigator();
		for (int i = 0; i < accounts.length; i++) {
			// stores must be at least as long as accounts. Each account gets its store name before
			// it starts.
			accounts[i].storeName = stores[i];
			accounts[i].start();
			instance.accounts.addElement(accounts[i]);
		}
		showMain();
	}

	public static Navigator get() {
		return instance;
	}

	public static Displayable current() {
		return shown;
	}

	public static void setCurrent(Displayable screen) {
		shown = screen;
		// Before start, display is null and only shown is updated.
		if (display != null) display.setCurrent(screen);
	}

	/** A note under the list, such as what a screen is waiting for. */
	public static void show(ImageFrame icon, String key) {
		// A note given before start is dropped.
		if (instance == null) return;
		instance.note = Strings.localize(key);
		instance.repaint();
	}

	public static void showMain() {
		instance.refresh();
		setCurrent(instance);
	}

	public static void refreshList() {
		if (instance != null) {
			instance.refresh();
			instance.repaint();
		}
	}

	/**
	 * Synchronized, so that two rebuilds cannot interleave their rows and items.
	 */
	public final synchronized void refresh() {
		clearItemsKeepSelection();
		for (int a = 0; a < accounts.size(); a++) {
			ItemRegistry account = (ItemRegistry) accounts.elementAt(a);
			String text = account.storeName + " " + account.username;
			// Progress shows only for the account that Progress tracks, and only while it is below
			// 100 and the account is not yet online, for example "icq 12345 40%".
			if (Progress.account == account && Progress.percent < 100 && !account.isOnline()) text += " " + Progress.percent + "%";
			row(account, account.getStatusIcon(), text);
			Vector contacts = account.items;
			// The pass with g at -1 collects the contacts whose group is not one of the account's
			// groups, including those with a null group. They come first, with no header.
			for (int g = -1; g < account.groups.size(); g++) {
				MsnGroupBase group = g < 0 ? null : (MsnGroupBase) account.groups.elementAt(g);
				if (group != null) row(group, null, "[" + group.name + "]");
				for (int c = 0; c < contacts.size(); c++) {
					MsnContactBase contact = (MsnContactBase) contacts.elementAt(c);
					if (group == null ? !account.groups.contains(contact.getGroup()) : contact.getGroup() == group) {
						ImageFrame[] icons = new ImageFrame[2];
						contact.getIcons(icons);
						String name = contact.getShownName();
						// Contacts are indented by two spaces. " ..." marks a contact that is
						// typing, and " *" marks one whose conversation has events.
						row(contact, icons[0], "  " + name + (contact.typing ? " ..." : "") + (contact.isNotified() ? " *" : ""));
					}
				}
			}
		}
		// The note is the last row, with a null owner, so selecting it does nothing.
		if (note != null) row(null, null, note);
	}

	private void clearItemsKeepSelection() {
		// Saves selected across clearItems, so that the cursor keeps its position after a rebuild.
		int keep = selected;
		clearItems();
		rows.removeAllElements();
		selected = keep;
	}

	private void row(Object owner, ImageFrame icon, String text) {
		// rows and items grow together, so an id from onCommand indexes rows directly.
		rows.addElement(owner);
		addItem(null, icon, text);
	}

	protected final void onCommand(int id, int cid, int action) {
		// Only select and menu act, and an id past the end of rows is ignored.
		if ((cid != SELECT && cid != MENU) || id >= rows.size()) return;
		Object owner = rows.elementAt(id);
		if (owner instanceof MsnContactBase) {
			((MsnContactBase) owner).buildMenu().show();
		} else if (owner instanceof ItemRegistry) {
			accountMenu((ItemRegistry) owner).show();
		} else if (owner instanceof MsnGroupBase) {
			// A group's menu is built fresh with the group as owner, so Menu.command routes the
			// choice to groupCommand.
			Menu menu = new Menu();
			menu.owner = owner;
			menu.add("rename", null, RENAME_GROUP);
			menu.add("remove", null, REMOVE_GROUP);
			menu.show();
		}
	}

	/** Rename asks for the new name; remove takes the group off its account. */
	static void groupCommand(MsnGroupBase group, int command) {
		// Any command other than RENAME_GROUP removes the group.
		if (command == RENAME_GROUP) prompt(group, command, group.name);
		else group.service.removeGroup(group);
		refreshList();
	}

	private static Menu accountMenu(ItemRegistry account) {
		Menu menu = new Menu();
		menu.owner = account;
		// An online account offers disconnect; an offline one offers connect and login. The OSCAR
		// items appear only while that account is online.
		if (account.isOnline()) {
			menu.add("disconnect", null, DISCONNECT);
		} else {
			menu.add("connect", null, CONNECT);
			menu.add("login", null, LOGIN);
		}
		menu.add("add group", null, ADD_GROUP);
		menu.add("add contact", null, ADD_CONTACT);
		if (account instanceof OscarAccount && account.isOnline()) {
			menu.add("status", null, STATUS);
			menu.add("note", null, NOTE);
			menu.add("nick", null, NICK);
			menu.add("search", null, SEARCH);
			menu.add("profile", null, PROFILE);
			menu.add("save profile", null, SAVE_PROFILE);
		}
		return menu;
	}

	public static void accountCommand(ItemRegistry account, int command) {
		switch (command) {
		case CONNECT:
			account.connect();
			break;
		case DISCONNECT:
			account.disconnect();
			break;
		case LOGIN:
			prompt(account, LOGIN, account.username);
			break;
		case STATUS:
			Menu menu = new Menu();
			menu.owner = account;
			// One item per status value. Choosing item i sends STATUS_CHOICE plus i, for example
			// 102 for status 2, which the default case below decodes.
			for (int i = 0; i < PageState.count(); i++) {
				PageState state = new PageState();
				state.value = (byte) i;
				menu.add(state.getCode(), state.getIcon(), STATUS_CHOICE + i);
			}
			menu.show();
			break;
		case PROFILE:
			readProfile((OscarAccount) account);
			break;
		case ADD_GROUP:
		case ADD_CONTACT:
		case SEARCH:
		case SAVE_PROFILE:
		case NOTE:
		case NICK:
			prompt(account, command, "");
			break;
		default:
			// Unlisted commands below STATUS_CHOICE do nothing; 102 sets status byte 2.
			if (command >= STATUS_CHOICE) account.setStatus((byte) (command - STATUS_CHOICE));
		}
		refreshList();
	}

	/** Asks for the account's own profile; it is shown, and kept for saving. */
	private static ProfileInfoTask readProfile(OscarAccount account) {
		// The account keeps the same profile object that the task holds. SAVE_PROFILE compares
		// that profile's id with the username to decide whether to read it again.
		ProfileInfoTask read = new ProfileInfoTask(new PageItem(account, account.username));
		account.profile = read.profile;
		account.enqueue(read);
		return read;
	}

	/** What the user typed for an account command. */
	private static void accountInput(ItemRegistry account, int command, final String text) {
		switch (command) {
		// Login takes two prompts: the user name is stored here, and the account is saved only
		// after the password prompt.
		case LOGIN:
			account.username = text;
			prompt(account, PASSWORD, "");
			return;
		case PASSWORD:
			account.password = text;
			account.save();
			break;
		case ADD_GROUP:
			account.addGroup(account.createGroup(text));
			break;
		case ADD_CONTACT:
			MsnContactBase contact = account.createBuddy(text, null);
			// A new contact goes into the first group, or into none when the account has no
			// groups.
			if (!account.groups.isEmpty()) contact.setGroup((MsnGroupBase) account.groups.elementAt(0));
			account.addBuddy(contact);
			break;
		case SEARCH:
			// Text that parses as a positive number searches by UIN, for example "12345". Anything
			// else, including "0" or "-5", goes into the second slot as text.
			boolean uin = ByteUtil.parseLong(text, -1) > 0;
			Request request = new Request((OscarAccount) account, null, new String[] { uin ? text : null, uin ? null : text });
			((OscarAccount) account).enqueue(new SearchTask(request));
			break;
		case SAVE_PROFILE:
			final OscarAccount icq = (OscarAccount) account;
			// A new read starts only when there is no profile or the profile belongs to another
			// user. Otherwise read is null and the wait is skipped.
			final ProfileInfoTask read = icq.profile == null || !icq.username.equals(icq.profile.id) ? readProfile(icq) : null;
			// The wait runs on its own thread, so the command handler returns at once.
			new Thread() {
				public void run() {
					try {
						// Waits for the read, at most the ten seconds that it is given.
						for (int i = 0; i < 100 && read != null && !read.isConnected(); i++) Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					// This runs even when the read has not finished in time; the nickname goes
					// onto whatever profile the account holds then.
					icq.profile.nickname = text;
					icq.enqueue(new ProfileSaveTask(icq.profile));
				}
			}.start();
			break;
		case NOTE:
			// The note is stored with the current status index and code, then sent with that code.
			account.awayStatus.index = account.pageState.value;
			account.awayStatus.title = account.pageState.getCode();
			account.awayStatus.description = text;
			PacketTask.sendMessage((OscarAccount) account, account.pageState.getCode(), text);
			break;
		case NICK:
			((OscarAccount) account).enqueue(new SetNickTask(text));
			break;
		}
		refreshList();
	}

	public static void prompt(Object target, int command, String text) {
		// The title is the label of the last chosen menu item, which Menu sets before it calls the
		// command. Input is limited to 256 characters.
		TextBox box = new TextBox(promptTitle, text, 256, TextField.ANY);
		box.addCommand(instance.ok);
		box.addCommand(instance.cancel);
		box.setCommandListener(instance);
		instance.promptTarget = target;
		instance.promptCommand = command;
		setCurrent(box);
	}

	public final void commandAction(Command c, Displayable d) {
		// The list comes back first for both OK and Cancel, so a handler that opens another prompt
		// then replaces it.
		setCurrent(this);
		if (c != ok) {
			// Cancel on a chat prompt tells the chat; for every other target the input is just
			// dropped.
			if (promptTarget instanceof ChatScreen) ((ChatScreen) promptTarget).cancel();
			return;
		}
		String text = ((TextBox) d).getString();
		if (promptTarget instanceof MsnContactBase) {
			((MsnContactBase) promptTarget).onInput(promptCommand, text);
		} else if (promptTarget instanceof ItemRegistry) {
			accountInput((ItemRegistry) promptTarget, promptCommand, text);
		} else if (promptTarget instanceof MsnGroupBase) {
			MsnGroupBase group = (MsnGroupBase) promptTarget;
			group.service.renameGroup(group, text);
			refreshList();
		} else if (promptTarget instanceof ChatScreen) {
			((ChatScreen) promptTarget).send(text);
		}
	}

	public static void showError(ItemRegistry account, ProtocolException error) {
		if (display == null) return;
		final Alert alert = new Alert(account.getIdLabel(), account.username + ": " + error.getMessage(), null, AlertType.ERROR);
		// After the screens already queued, so that none of them covers the alert.
		display.callSerially(new Runnable() {
			public void run() {
				// The alert shows over the last screen, or over the list when no screen was set,
				// and that screen returns once the alert ends.
				display.setCurrent(alert, shown == null ? instance : shown);
			}
		});
	}

	/** What a search found. */
	public static void showResults(Request request) {
		BaseScreen screen = new BaseScreen("results");
		for (int i = 0; i < request.results.size(); i++) {
			IconTarget p = (IconTarget) request.results.elementAt(i);
			// Each result shows its id as the label and its nickname as the text.
			screen.addItem(p.id, null, p.nickname);
		}
		screen.show();
	}
}
