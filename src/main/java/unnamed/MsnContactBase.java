package unnamed;

import java.util.Vector;

/**
 * A contact of any account: its id, name, group, status, conversation, and the menu and info
 * screen it shows. Each protocol fills in its icons, menu items and message delivery.
 */
public abstract class MsnContactBase {
	public static final int CHAT = 1012, INFO = 1016, RENAME = 1020, MOVE = 1021, REMOVE = 1022;
	/** The contact menu and the info screen, one at a time. */
	protected static Menu menu = new Menu();
	protected static BaseScreen screen = new BaseScreen("info");

	protected ItemRegistry service;
	protected String email;
	protected StateFlags status;
	protected MsnGroupBase group;
	private String name;
	private int priority;
	private boolean synced;
	/** The OSCAR presence byte, kept with the contact. */
	protected byte presence;
	protected ImageFrame customIcon;
	public boolean typing;
	/** The conversation: ServiceEvents, oldest first. */
	public Vector events = new Vector();
	public ChatScreen chat;

	public abstract void getIcons(ImageFrame[] icons);

	public abstract Menu buildMenu();

	protected abstract void onMenuBuilt(Menu menu);

	public abstract boolean isSelectable();

	public abstract String getLabel();

	protected abstract boolean sendMessage(MessageEvent event);

	public abstract void reset();

	public final ItemRegistry getService() {
		return service;
	}

	public final String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	/** The name that the contact list shows. */
	public String getShownName() {
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public MsnGroupBase getGroup() {
		return group;
	}

	public void setGroup(MsnGroupBase group) {
		this.group = group;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final void setSynced(boolean synced) {
		this.synced = synced;
	}

	public void setStatus(byte presence, boolean notify) {
		this.presence = presence;
		if (notify) ItemRegistry.notifyChanged(this);
	}

	public final void clearState() {
		reset();
		typing = false;
	}

	public final ImageFrame getCustomIcon() {
		return customIcon;
	}

	public final boolean isNotified() {
		return !events.isEmpty();
	}

	public boolean hasCustomStatus() {
		return status != null && status.getPriority() < 10;
	}

	public boolean isOnline() {
		return hasCustomStatus();
	}

	public void releaseIcons(ImageFrame[] icons) {
		icons[0] = null;
	}

	/** Chat and info. */
	protected final void addBaseMenu(Menu menu) {
		menu.add("P0", null, CHAT);
		menu.add("m3", null, INFO);
	}

	/** The edits of the contact list. */
	protected final void addBaseCommands(Menu menu) {
		menu.add("rename", null, RENAME);
		menu.add("move", null, MOVE);
		menu.add("remove", null, REMOVE);
	}

	public void onCommand(int command) {
		switch (command) {
		case CHAT:
		case 1040:
			openChat();
			break;
		case INFO:
		case 1041:
			buildScreen();
			break;
		case 1042:
			screen.goBack();
			break;
		case RENAME:
			Navigator.prompt(this, command, getShownName());
			break;
		case MOVE:
			Navigator.prompt(this, command, getGroup() == null ? "" : getGroup().name);
			break;
		case REMOVE:
			service.removeBuddy(this);
			service.refresh();
			break;
		}
	}

	/** Takes the text that the rename or move screen returns. */
	final void onInput(int command, String text) {
		if (command == RENAME) {
			service.renameBuddy(this, text);
		} else {
			for (int i = 0; i < service.groups.size(); i++) {
				MsnGroupBase g = (MsnGroupBase) service.groups.elementAt(i);
				if (g.name.equals(text)) service.moveBuddy(this, g);
			}
		}
		service.refresh();
	}

	public void openChat() {
		ChatScreen screen = new ChatScreen(service, email);
		screen.title = getShownName();
		screen.list = new ChatList(getShownName());
		screen.build();
		screen.list.show();
	}

	/** The info screen: id and status. */
	public void buildScreen() {
		screen.setTitle(getName());
		screen.clearItems();
		screen.addItem(service.getIdLabel(), null, email);
		screen.addItem(null, null, getLabel());
		screen.show();
	}

	final void addEvent(ServiceEvent event) {
		events.addElement(event);
		if (event instanceof MessageEvent) typing = false;
		if (chat != null) chat.append(event);
	}
}
