package unnamed;

import javax.microedition.lcdui.Graphics;

/** A check box of a form: select turns it on and off. */
public final class MenuCheck extends FormField {
	public final String label;
	public boolean checked;

	public MenuCheck(String label, boolean checked) {
		super(Theme.getInstance());
		this.label = label;
		this.checked = checked;
	}

	public final void paint(Graphics g, int x, boolean selected) {
		paintText(g, (checked ? "[x] " : "[ ] ") + label, selected);
	}

	public final int getTotalHeight() {
		return Fonts.defaultFont().getHeight() + 2;
	}

	public final void activate(MenuScreen screen) {
		checked = !checked;
	}
}
