/*
 * A list screen that subclasses customise by overriding the row count, height, selectability and
 * row painting. show() remembers the screen to return to, and keyPressed turns raw keys into
 * command ids for onCommand. onCommand forwards those ids to the Menu set by setMenu, or goes
 * back. paint draws rows downward from top and moves top one row per repaint until the selected
 * row fits. The item list, selection and scroll are guarded by the screen's lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A messenger screen: a title, rows that scroll, and a menu. Keys become commands: 0x100001 the
 * right soft key, 0x100002 select, 0x100003 clear, 0x100004 the left soft key, 0x100009 right,
 * 0x10000A left.
 */
public class BaseScreen extends Canvas {
	public static final int BACK = 0x100001, SELECT = 0x100002, CLEAR = 0x100003, MENU = 0x100004, RIGHT = 0x100009, LEFT = 0x10000A;
	/**
	 * One blank 16x16 image, created on first use and shared by every screen.
	 */
	private static Image placeholder;
	protected final Vector items = new Vector();
	/** The layout that the items added next take: the key of their label. */
	public String layoutName = "";
	/**
	 * selected is the highlighted row index; top is the first row drawn, kept at or above selected
	 * by paint.
	 */
	protected int selected, top;
	private Menu menu;
	/**
	 * A value of -1 means no menu command is bound, so back falls through to goBack and select
	 * does nothing.
	 */
	private int backCommand = -1, selectCommand = -1;
	private Displayable previous;

	public BaseScreen(String title) {
		setTitle(title);
	}

	public void show() {
		Displayable current = Navigator.current();
		// Showing a screen that is already current keeps the old back target, so a screen never
		// becomes its own way back.
		if (current != this) previous = current;
		Navigator.setCurrent(this);
		onStart();
		repaint();
	}

	public final void goBack() {
		// With no remembered screen, it goes to whatever Navigator.get() returns.
		Navigator.setCurrent(previous != null ? previous : Navigator.get());
	}

	protected void onStart() {
	}

	public final void begin() {
		selected = 0;
		top = 0;
	}

	public final synchronized void clearItems() {
		items.removeAllElements();
		// Resets selection and scroll so they never point past the now empty list.
		begin();
	}

	public final synchronized void addItem(String label, ImageFrame icon, String text) {
		ListItem item = new ListItem(Fonts.defaultFont());
		// The localized layoutName stands in only when label is null, text is present and
		// layoutName is set. For example, label null, text "hi" and layoutName "x" give
		// Strings.localize("x").
		item.label = label != null || text == null || layoutName.length() == 0 ? label : Strings.localize(layoutName);
		item.icon = icon;
		item.text = text;
		items.addElement(item);
		repaint();
	}

	/** The menu the left soft key opens; back and select send its owner those commands. */
	public final void setMenu(Menu menu, int backCommand, int selectCommand) {
		this.menu = menu;
		this.backCommand = backCommand;
		this.selectCommand = selectCommand;
	}

	protected int getColumnCount() {
		return items.size();
	}

	protected boolean isSelectable(int id) {
		return ((ListItem) items.elementAt(id)).isFocusable();
	}

	protected int getItemHeight(int id) {
		return ((ListItem) items.elementAt(id)).getItemHeight();
	}

	protected void paint(Painter g, int id, int y, int width, int height) {
		// Shifts the origin so the item paints at its own 0,0, then shifts back for the next row.
		g.graphics.translate(0, y);
		((ListItem) items.elementAt(id)).paintTag(g.graphics, width, id == selected);
		g.graphics.translate(0, -y);
	}

	protected Image getPlaceholderImage() {
		if (placeholder == null) placeholder = Image.createImage(16, 16);
		return placeholder;
	}

	protected void onCommand(int id, int cid, int action) {
		if (cid == MENU && menu != null) {
			menu.show();
		} else if (cid == BACK || cid == CLEAR) {
			// A bound back command goes through menu, so it is meaningful only after setMenu has
			// set both.
			if (backCommand >= 0) menu.command(backCommand);
			else goBack();
		} else if (cid == SELECT && selectCommand >= 0) {
			menu.command(selectCommand);
		}
	}

	protected synchronized void paint(Graphics graphics) {
		int width = getWidth();
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, width, getHeight());
		Painter painter = new Painter(graphics);
		int count = getColumnCount();
		if (selected < top) top = selected;
		int y = 0;
		for (int id = top; id < count && y < getHeight(); id++) {
			int height = getItemHeight(id);
			// The highlight is drawn only under a focusable row.
			if (id == selected && isSelectable(id)) {
				graphics.setColor(0x3366CC);
				graphics.fillRect(0, y, width, height);
			}
			graphics.setColor(0);
			paint(painter, id, y, width, height);
			// If the selected row runs past the bottom edge, top advances and another repaint
			// follows until it fits.
			if (id == selected && y + height > getHeight() && top < selected) {
				top++;
				repaint();
			}
			y += height;
		}
	}

	protected void keyPressed(int key) {
		int cid = 0;
		switch (key) {
		// Raw codes -6, -7 and -8 are mapped directly; other keys go through their game action.
		case -6: cid = MENU; break;
		case -7: cid = BACK; break;
		case -8: cid = CLEAR; break;
		default:
			switch (getGameAction(key)) {
			case UP:
				// UP and DOWN clamp selected to the range 0 to count-1, and with no rows it stays
				// 0.
				if (selected > 0) selected--;
				break;
			case DOWN:
				if (selected < getColumnCount() - 1) selected++;
				break;
			case FIRE: cid = SELECT; break;
			case Canvas.RIGHT: cid = RIGHT; break;
			case Canvas.LEFT: cid = LEFT; break;
			}
		}
		// Only keys that produced a command reach onCommand, but every key repaints so selection
		// moves show.
		if (cid != 0) onCommand(selected, cid, 1);
		repaint();
	}
}
