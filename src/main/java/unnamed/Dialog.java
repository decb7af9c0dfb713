/*
 * A full-screen question that shows itself as soon as it is constructed. keyPressed returns to the
 * parent before calling the subclass's onFinished or onCancel, so a callback that sets another
 * screen takes precedence.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;

/**
 * A question over the roster: the left soft key or select answers yes, the right soft key no.
 * With a limit it also shows the seconds left.
 */
public abstract class Dialog extends Canvas {
	private final String title, message;
	protected final FakeDisplay display;
	private final Displayable parent;
	/**
	 * Cleared on either answer, so a countdown reading it knows to stop.
	 */
	public volatile boolean running;
	/**
	 * When limit > 0, paint shows limit - elapsed; for example, limit 5 and elapsed 2 shows 3.
	 */
	public int limit, elapsed;

	public Dialog(String title, String message, FakeDisplay display, Displayable parent) {
		this.title = title;
		this.message = message;
		this.display = display;
		this.parent = parent;
		setFullScreenMode(true);
		display.setCurrent(this);
	}

	public abstract void onFinished();

	public abstract void onCancel();

	protected void keyPressed(int key) {
		// Key -6 or the FIRE game action counts as yes and -7 as no; every other key is ignored.
		boolean yes = key == -6 || getGameAction(key) == FIRE;
		if (!yes && key != -7) return;
		running = false;
		display.setCurrent(parent);
		if (yes) onFinished();
		else onCancel();
	}

	protected void paint(Graphics g) {
		g.setColor(Palette.get(2));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Palette.get(0));
		g.setFont(Fonts.all[1]);
		g.drawString(title, 2, 2, Graphics.TOP | Graphics.LEFT);
		g.setFont(Fonts.defaultFont());
		// Each line sits one bold-font height lower than the one before, with a 2-pixel gap.
		g.drawString(message, 2, 4 + Fonts.all[1].getHeight(), Graphics.TOP | Graphics.LEFT);
		if (limit > 0) {
			g.drawString(String.valueOf(limit - elapsed), 2, 6 + 2 * Fonts.all[1].getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
