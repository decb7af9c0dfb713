/*
 * Draws a title line with a column of rows under it, and scrolls so that the selected row stays in
 * view. Subclasses supply the rows through getItemCount and getItem. A key goes first to the
 * selected row's handleKey; only if the row declines it do up, down and fire move the selection or
 * activate the row. setDisplay must run before close, since close shows parent on the stored
 * display.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;

/** A roster screen of rows with a title: up and down move, select activates, close goes back. */
public abstract class MenuScreen extends Canvas {
	public TextProvider textProvider = new TextProvider("");
	public FakeDisplay display;
	public Displayable parent;
	protected int selectedIndex;
	/** The first row shown. */
	private int top;

	/** Full screen, so that the phone hands its soft keys to the screen. */
	public MenuScreen() {
		setFullScreenMode(true);
	}

	public abstract int getItemCount();

	public abstract MenuEntry getItem(int index);

	public final Object selectedItem() {
		// An out-of-range index, including any index on an empty screen, gives null, so callers
		// check for it.
		return selectedIndex >= 0 && selectedIndex < getItemCount() ? getItem(selectedIndex) : null;
	}

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
		repaint();
	}

	/** Shows this screen. */
	public final void setDisplay(FakeDisplay display) {
		this.display = display;
		display.setCurrent(this);
	}

	public final void close() {
		if (parent != null) display.setCurrent(parent);
	}

	public void activate() {
		MenuEntry entry = (MenuEntry) selectedItem();
		if (entry != null) entry.activate(this);
		repaint();
	}

	protected void keyPressed(int key) {
		int action = getGameAction(key);
		MenuEntry entry = (MenuEntry) selectedItem();
		// A row that consumes the key stops navigation, but the screen still repaints.
		if (entry != null && entry.handleKey(action)) {
		} else if (action == UP && selectedIndex > 0) {
			// Moves stop at either end and do not wrap.
			selectedIndex--;
		} else if (action == DOWN && selectedIndex < getItemCount() - 1) {
			selectedIndex++;
		} else if (action == FIRE) {
			activate();
		}
		repaint();
	}

	protected void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		g.setClip(0, 0, width, height);
		g.setColor(Palette.get(2));
		g.fillRect(0, 0, width, height);
		g.setColor(Palette.get(0));
		g.setFont(Fonts.all[1]);
		g.drawString(textProvider.text, 2, 0, Graphics.TOP | Graphics.LEFT);
		int y = Fonts.all[1].getHeight() + 2;
		// Scrolls so that the selected row is shown.
		if (selectedIndex < top) top = selectedIndex;
		int bottom = y;
		// bottom becomes the y just below the selected row. For example, with a title font 14 high
		// (y 16), rows 12 high, top 0 and selection 3, bottom is 64. On a 60-pixel screen the loop
		// that follows drops row 0, which gives bottom 52 and top 1.
		for (int i = top; i <= selectedIndex && i < getItemCount(); i++) bottom += getItem(i).getTotalHeight();
		while (top < selectedIndex && bottom > height) bottom -= getItem(top++).getTotalHeight();
		for (int i = top; i < getItemCount() && y < height; i++) {
			MenuEntry entry = getItem(i);
			// Each row is clipped to its own height and translated, so that its paint can draw
			// from y 0. The translation is undone afterwards.
			g.setClip(0, y, width, entry.getTotalHeight());
			g.translate(0, y);
			entry.paint(g, 0, i == selectedIndex);
			g.translate(0, -y);
			y += entry.getTotalHeight();
		}
		// Restores the full clip for any later drawing.
		g.setClip(0, 0, width, height);
	}
}
