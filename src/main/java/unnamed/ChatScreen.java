package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

/**
 * A conversation with a contact: its list of lines and what the user sends. The roster's chat
 * is a plain form to the selected contact; sending marks the time.
 */
public final class ChatScreen {
	public final ItemRegistry service;
	public String contactId;
	public String title;
	public ChatList list;
	private MsnContactBase contact;

	public ChatScreen(ItemRegistry service, String contactId) {
		this.service = service;
		this.contactId = contactId;
	}

	public ChatScreen(FakeDisplay display, Displayable parent) {
		this.service = null;
		Contact selected = AppState.getInstance().navigator.currentContact();
		FormScreen form = new FormScreen(display, parent, selected == null ? Strings.chatItem : selected.displayName()) {
			public void save() {
				AppState.getInstance().markSent();
				close();
			}
		};
		form.fields.addElement(new InputField(display, Strings.chatItem, "", "", 0));
		form.setDisplay(display);
	}

	/** Joins the chat to its contact and list. */
	public final void build() {
		service.onPrepare(this);
		contact = service.findContact(contactId);
		list.chat = this;
		if (contact != null) contact.chat = this;
		if (!(contact instanceof ChatContact)) load();
	}

	final void load() {
		if (contact == null) return;
		for (int i = 0; i < contact.events.size(); i++) append((ServiceEvent) contact.events.elementAt(i));
	}

	final void append(ServiceEvent event) {
		boolean mine = event instanceof Message && ((Message) event).outgoing;
		list.addMessage(mine ? service.username : event instanceof Message ? title : null, event.text);
	}

	/** Asks for a message; an OSCAR contact is told that the user types. */
	final void compose() {
		if (contact instanceof PageItem) PacketTask.sendTyping((PageItem) contact, true);
		Navigator.prompt(this, 0, "");
	}

	/** Sends the text to the contact and shows it. */
	final void send(String text) {
		MessageEvent event = new MessageEvent(contactId, service, ByteUtil.now(false), text, true);
		if (contact != null && contact.sendMessage(event)) contact.addEvent(event);
		list.show();
	}

	/** The compose box was left: back to the chat, and an OSCAR contact is told typing stopped. */
	final void cancel() {
		if (contact instanceof PageItem) PacketTask.sendTyping((PageItem) contact, false);
		list.show();
	}

	final void close() {
		if (contact != null) contact.chat = null;
	}
}
