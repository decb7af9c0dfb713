/*
 * Holds one list row and paints it from left to right: the icon, then the label with a colon, then
 * whatever toString returns. Everything is drawn at y 1, in white when the row is selected and in
 * black otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A row of a list screen: an optional label and icon, then its text. */
public class ListItem {
	protected final Font font;
	public String label;
	public ImageFrame icon;
	public String text;

	public ListItem(Font font) {
		this.font = font;
	}

	public int getItemHeight() {
		// The row is as tall as the font or the icon, whichever is taller, plus one pixel above
		// and one below. With no icon, only the font counts.
		return Math.max(font.getHeight(), icon == null ? 0 : icon.height) + 2;
	}

	public void paintTag(Graphics g, int width, boolean selected) {
		int x = 2;
		g.setColor(selected ? 0xFFFFFF : 0);
		if (icon != null) {
			icon.draw(g, x, 1);
			x += icon.width + 2;
		}
		g.setFont(font);
		if (label != null) {
			g.drawString(label + ":", x, 1, Graphics.TOP | Graphics.LEFT);
			// The text starts after the label, its colon and one space.
			x += font.stringWidth(label + ": ");
		}
		// The shown text comes from toString, so a subclass can show something other than text.
		// Null draws nothing.
		String shown = toString();
		if (shown != null) g.drawString(shown, x, 1, Graphics.TOP | Graphics.LEFT);
	}

	public boolean isFocusable() {
		return true;
	}

	public String toString() {
		return text;
	}
}
