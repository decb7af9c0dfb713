package unnamed;

/** The MSN account: its session with the notification server and its switchboards. */
public final class MsnHost extends ItemRegistry {
	public MsnSession session;

	public MsnHost() {
		pageState = new PresenceStatus(1);
	}

	/** Runs a session; a sign-in that fails shows its error: 111 for the password, 120 else. */
	protected final void connect() {
		final MsnSession s = new MsnSession(this);
		session = s;
		s.thread = new Thread(new Runnable() {
			public void run() {
				s.run();
				if (s.state < 0) showError(new ProtocolException(s.state == -1 ? 111 : 120, 0, (byte) 0));
			}
		});
		s.thread.start();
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
