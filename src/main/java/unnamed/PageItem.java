package unnamed;

/**
 * An OSCAR contact: its screen name, its roster item ids, its presence, its client, and the
 * away message and profile others can ask for.
 */
public final class PageItem extends MsnContactBase {
	public static final int AWAY = 2000, PROFILE = 2001, ICON = 2002;
	/** The roster item id, and the permit (B), deny (C) and ignore (D) item ids. */
	public int id, altB, altC, altD;
	private int groupId;
	public boolean awaitingAuth;
	public final DataBuffer client = new DataBuffer();
	public String awayTitle, awayText;

	public PageItem(OscarAccount owner, String uin) {
		this.service = owner;
		this.email = uin;
		this.status = PageState.defaultState;
	}

	public final OscarAccount getOwner() {
		return (OscarAccount) service;
	}

	public final String getUin() {
		return email;
	}

	public final String getName() {
		return email;
	}

	public final String getDisplayName() {
		return super.getName();
	}

	public final String getLabel() {
		return StringCodec.isEmpty(getDisplayName()) ? email : getDisplayName();
	}

	public final String getShownName() {
		return getLabel();
	}

	public final void update(int itemId, int groupId, String alias, boolean awaitingAuth) {
		this.id = itemId;
		setGroupId(groupId);
		setName(alias);
		this.awaitingAuth = awaitingAuth;
	}

	public final int getGroupId() {
		return groupId;
	}

	public final void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/** The group with the contact's group id, once the account has it. */
	public final MsnGroupBase getGroup() {
		return service.findGroup(groupId);
	}

	public final void setGroup(MsnGroupBase group) {
		groupId = group == null ? 0 : group.id;
	}

	public final void setAltB(int id) {
		altB = id;
	}

	public final void setAltC(int id) {
		altC = id;
	}

	public final void setAltD(int id) {
		altD = id;
	}

	/** Restored from storage: shown as it now is. */
	public final void commit() {
		ItemRegistry.notifyChanged(this);
	}

	public final byte getStatus() {
		return presence;
	}

	/** 0 is offline, n is the OSCAR status n - 1. */
	public final void setStatus(byte presence) {
		setStatus(presence, false);
		status = presence <= 0 || presence > PageState.count() ? PageState.defaultState : stateFor(presence - 1);
	}

	private static PageState stateFor(int index) {
		PageState state = new PageState();
		state.value = (byte) index;
		return state;
	}

	/** The index of the status that an OSCAR status word shows. */
	static int statusIndex(int value) {
		if ((value & 0x0100) != 0) return 6;
		if ((value & 0x0002) != 0) return 4;
		if ((value & 0x0010) != 0) return 5;
		if ((value & 0x0004) != 0) return 3;
		if ((value & 0x0001) != 0) return 2;
		if ((value & 0x0020) != 0) return 1;
		return 0;
	}

	public final boolean isOnline() {
		return status != PageState.defaultState;
	}

	public final boolean isAway() {
		return isOnline() && status.value >= 2;
	}

	public final void setAwayMessage(String title, String text) {
		awayTitle = title;
		awayText = text;
		if (!StringCodec.isEmpty(title) || !StringCodec.isEmpty(text)) {
			service.post(new ConnectionEvent(service, 9, email, title + ": " + text));
		}
	}

	/** A profile part that arrived: the info screen shows what is known so far. */
	public final void applyProfile(IconTarget p) {
		screen.setTitle(getLabel());
		screen.clearItems();
		String[] labels = { "uin", "nick", "first", "last", "email", "city", "country", "birthday", "about" };
		String[] values = { p.id, p.nickname, p.firstName, p.lastName, p.email, p.city, p.country, p.birthday, p.about };
		for (int i = 0; i < labels.length; i++) {
			if (!StringCodec.isEmpty(values[i])) screen.addItem(labels[i], null, values[i]);
		}
		if (client.getClientId() > 0) screen.addItem("client", null, ClientTable.instance.getString(client.getClientId())
				+ (client.version == null ? "" : " " + client.version));
		screen.show();
	}

	public final void getIcons(ImageFrame[] icons) {
		icons[0] = getCustomIcon() != null ? getCustomIcon() : status.getIcon();
		icons[1] = client.getClientId() > 0 ? ClientTable.instance.getIcon(client.getClientId()) : null;
	}

	public final Menu buildMenu() {
		menu.clear();
		addBaseMenu(menu);
		if (getOwner().isOnline()) {
			addBaseCommands(menu);
			menu.add("away", null, AWAY);
			menu.add("profile", null, PROFILE);
			menu.add("icon", null, ICON);
		}
		menu.owner = this;
		return menu;
	}

	protected final void onMenuBuilt(Menu menu) {
	}

	public final void onCommand(int command) {
		if (command == AWAY) {
			RemoteNotificationTask.requestAwayStatus(this);
		} else if (command == PROFILE) {
			getOwner().enqueue(new ProfileInfoTask(this));
		} else if (command == ICON) {
			IconTarget target = new IconTarget(getOwner());
			target.id = email;
			getOwner().queueIconRequest(target);
		} else if (command == INFO) {
			getOwner().enqueue(new ProfileInfoTask(this));
		} else {
			super.onCommand(command);
		}
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void reset() {
		setStatus((byte) 0);
	}

	/** Sends the text as a channel 1 message. */
	protected final boolean sendMessage(MessageEvent event) {
		ByteUtil text = new ByteUtil();
		text.writeShort(0x0501);
		text.writeShort(1);
		text.writeByte(1);
		byte[] body = StringCodec.toBytes(event.getText());
		text.writeShort(0x0101);
		text.writeShort(4 + body.length);
		text.writeShort(0);
		text.writeShort(0);
		text.writeBytes(body);
		byte[] cookie = new byte[8];
		ByteUtil.writeInt(cookie, 4, ByteUtil.randomInt());
		getOwner().enqueue(new PacketTask(new DataPacket(4, 6, icbm(cookie, 1, email, 2, text.toByteArray()))));
		return true;
	}

	/** An outgoing ICBM: cookie, channel, screen name, then the message in one field. */
	static byte[] icbm(byte[] cookie, int channel, String name, int type, byte[] data) {
		ByteUtil out = new ByteUtil();
		out.writeBytes(cookie);
		out.writeShort(channel);
		byte[] bytes = StringCodec.toBytes(name);
		out.writeByte(bytes.length);
		out.writeBytes(bytes);
		out.writeField(type, data);
		return out.toByteArray();
	}
}
