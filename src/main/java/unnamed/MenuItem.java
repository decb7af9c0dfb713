package unnamed;

import javax.microedition.lcdui.Graphics;

/** A menu row: its icon and its title as the listener gives it, and the action it stands for. */
public final class MenuItem extends MenuEntry {
	public final String title;
	public final int action, image;
	private final MenuListener listener;

	public MenuItem(String title, int action, int image, MenuListener listener) {
		this.title = title;
		this.action = action;
		this.image = image;
		this.listener = listener;
	}

	public final void paint(Graphics g, int x, boolean selected) {
		ImageSet icons = Theme.getInstance().icons;
		paintText(g, "    " + (index < 0 ? "" : index < 9 ? (index + 1) + " " : index == 9 ? "0 " : "") + listener.getLabel(title), selected);
		if (image >= 0) icons.draw(g, image, 2, 1);
	}

	public final int getTotalHeight() {
		return Fonts.defaultFont().getHeight() + 2;
	}
}
