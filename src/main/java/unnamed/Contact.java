package unnamed;

import javax.microedition.lcdui.Graphics;

/** A roster contact: its name, its address, its first buddy, and the account it may have. */
public final class Contact extends MenuEntry {
	public String name;
	public String address;
	public Buddy buddy;
	public Account account;

	public Contact(String name, String address, String uid) {
		this.name = name;
		this.address = address;
		this.buddy = new Buddy(this, uid);
	}

	public final String displayName() {
		return name == null || name.length() == 0 ? address : name;
	}

	public final void paint(Graphics g, int x, boolean selected) {
		paintText(g, displayName(), selected);
	}

	public final int getTotalHeight() {
		return Fonts.defaultFont().getHeight() + 2;
	}
}
