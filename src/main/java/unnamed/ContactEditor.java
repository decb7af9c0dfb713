/*
 * Shows one row per account entry plus a trailing "new" row. Each row's action holds its entry
 * index, so activate can map the selection back to an entry, or to a fresh one, and open
 * AccountEditor on it.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

/** The entries of a contact's account; select edits one, the last row adds a new one. */
public final class ContactEditor extends FormScreen {
	private final Account account;

	public ContactEditor(FakeDisplay display, Displayable parent, Account account) {
		super(display, parent, Strings.contactItem);
		this.account = account;
		for (int i = 0; i < account.entries.size(); i++) {
			AccountTemplate entry = (AccountTemplate) account.entries.elementAt(i);
			fields.addElement(new MenuItem(AccountTemplate.typeNames[entry.typeIndex] + " " + entry.value, i, -1, Localizer.getInstance()));
		}
		// Its action equals the entry count, one past the last index, which activate reads as
		// "new".
		fields.addElement(new MenuItem("new", account.entries.size(), -1, Localizer.getInstance()));
		setDisplay(display);
	}

	public final void activate() {
		int i = ((MenuItem) selectedItem()).action;
		// The fresh template is not added to the account here; AccountEditor receives the account
		// alongside it.
		AccountTemplate entry = i < account.entries.size() ? (AccountTemplate) account.entries.elementAt(i) : new AccountTemplate();
		new AccountEditor(display, parent, entry, account);
	}
}
