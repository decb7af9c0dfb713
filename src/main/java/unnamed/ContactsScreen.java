/*
 * Fills a form from an existing contact, or with blanks when contact is null. save then either
 * builds a new contact and adds it through the navigator, or updates the given one in place and
 * asks the navigator to store it.
 */
package unnamed;

import multime.FakeDisplay;

/** Adds a contact to the roster, or edits one: name, address, buddy id, and whether it has an account. */
public final class ContactsScreen extends FormScreen {
	private final Contact contact;
	private final RosterNavigator navigator;
	private final TextField name, address, uid;
	private final MenuCheck hasAccount;

	public ContactsScreen(Contact contact, FakeDisplay display, RosterNavigator navigator, Account account, boolean withAccount) {
		super(display, navigator, Strings.contactsItem);
		this.contact = contact;
		this.navigator = navigator;
		fields.addElement(name = new TextField("name", contact == null ? "" : contact.name));
		fields.addElement(address = new TextField("address", contact == null ? "" : contact.address));
		// The uid field only takes effect when a new contact is created; an existing contact keeps
		// its buddy.
		fields.addElement(uid = new TextField("uid", contact == null ? "" : contact.buddy.uid));
		fields.addElement(hasAccount = new MenuCheck("account", withAccount || account != null));
		setDisplay(display);
	}

	public final void save() {
		Contact c = contact != null ? contact : new Contact(name.text, address.text, uid.text);
		c.name = name.text;
		c.address = address.text;
		// Unchecking drops the account. Checking keeps an existing account or attaches a new empty
		// one.
		c.account = hasAccount.checked ? (c.account != null ? c.account : new Account()) : null;
		// Only new contacts are added; an edited one is already in the roster and only needs
		// storing.
		if (contact == null) navigator.addContact(c);
		else navigator.store();
		close();
	}
}
