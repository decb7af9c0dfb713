package unnamed;

/** The MSN account: its session with the notification server and its switchboards. */
public final class MsnHost extends ItemRegistry {
	public MsnSession session;

	public MsnHost() {
		pageState = new PresenceStatus(1);
	}

	protected final void connect() {
		session = new MsnSession(this);
		session.thread = new Thread(session);
		session.thread.start();
	}

	public final void disconnect() {
		MsnSession s = session;
		if (s == null) return;
		session = null;
		if (s.state == 1) s.logout();
		clearContacts();
	}

	public final boolean isOnline() {
		return session != null && session.state == 1;
	}

	public final String getIdLabel() {
		return "E-mail";
	}

	public final MsnGroupBase createGroup(String name) {
		return new MsnGroup(this, name, 0);
	}

	protected final MsnContactBase createBuddy(String id, String name) {
		return new MsnContact(this, id, name == null ? id : name);
	}

	public final ImageFrame getStatusIcon() {
		return isOnline() ? pageState.getIcon() : PresenceStatus.DEFAULT_STATUS.getIcon();
	}

	/** The contact with this address, made when it is new; the name is brought up to date. */
	final MsnContactBase contactFor(String email, String name) {
		MsnContactBase contact = findContact(email);
		if (contact == null) contact = createBuddy(email, name);
		contact.setName(name);
		return contact;
	}

	final MsnGroupBase groupFor(String name) {
		return createGroup(name);
	}

	final void addContact(MsnContactBase contact) {
		if (!items.contains(contact)) items.addElement(contact);
	}

	final void setTyping(String email, boolean typing) {
		MsnContactBase contact = findContact(email);
		if (contact != null) {
			contact.typing = typing;
			notifyChanged(contact);
		}
	}
}
