package unnamed;

import java.util.Vector;

/** A roster contact's account: its entries, in the order they are tried. */
public final class Account {
	public final Vector entries = new Vector();

	public final void addEntry(AccountTemplate entry) {
		entries.addElement(entry);
	}
}
