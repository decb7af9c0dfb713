package unnamed;

import javax.microedition.lcdui.Graphics;

/** A row of a roster menu or form. */
public abstract class MenuEntry {
	/** The row's number key, from 0; -1 for a row that none reaches. */
	public int index = -1;

	/** Paints the row at the top of g; x is how far long text is scrolled. */
	public abstract void paint(Graphics g, int x, boolean selected);

	public abstract int getTotalHeight();

	/** A game action for the row; true when the row used it. */
	public boolean handleKey(int code) {
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	/** Select on the row. */
	public void activate(MenuScreen screen) {
	}

	/** One line of text. */
	protected static void paintText(Graphics g, String text, boolean selected) {
		g.setColor(selected ? Palette.get(35) : Palette.get(2));
		g.fillRect(0, 0, g.getClipWidth(), Fonts.defaultFont().getHeight() + 2);
		g.setColor(selected ? Palette.get(2) : Palette.get(0));
		g.setFont(Fonts.defaultFont());
		g.drawString(text == null ? "" : text, 2, 1, Graphics.TOP | Graphics.LEFT);
	}
}
