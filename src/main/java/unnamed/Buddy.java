/*
 * A roster row for one network id of a contact, drawn as the uid indented by four spaces, one font
 * line plus 2 pixels tall.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** One of a roster contact's ids on a network. */
public final class Buddy extends MenuEntry {
	public final String uid;
	public final Contact contact;

	public Buddy(Contact contact, String uid) {
		this.contact = contact;
		this.uid = uid;
	}

	public final void paint(Graphics g, int x, boolean selected) {
		paintText(g, "    " + uid, selected);
	}

	public final int getTotalHeight() {
		return Fonts.defaultFont().getHeight() + 2;
	}
}
