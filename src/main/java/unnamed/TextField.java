/*
 * Holds a label and a text that is never null. Paint draws "label: shown text". Activate swaps the
 * display to a TextBox capped at 256 characters with the field's constraints; its OK command
 * copies the box's string into the field and returns to the activating screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/** A labelled line of text; select edits it in a text box. */
public class TextField extends FormField implements CommandListener {
	public final String label;
	public String text;
	private final int constraints;
	private MenuScreen screen;

	public TextField(String label, String text) {
		this(label, text, 0);
	}

	protected TextField(String label, String text, int constraints) {
		super(Theme.getInstance());
		this.label = label;
		this.text = text == null ? "" : text;
		this.constraints = constraints;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/** What the row shows of the text. */
	protected String shownText() {
		return text;
	}

	public void paint(Graphics g, int x, boolean selected) {
		paintText(g, label + ": " + shownText(), selected);
	}

	public final int getTotalHeight() {
		return Fonts.defaultFont().getHeight() + 2;
	}

	public final void activate(MenuScreen screen) {
		this.screen = screen;
		TextBox box = new TextBox(label, text, 256, constraints);
		box.addCommand(new Command("OK", Command.OK, 1));
		box.setCommandListener(this);
		screen.display.setCurrent(box);
	}

	public final void commandAction(Command c, Displayable d) {
		// Only an OK command is added, so this copy-back is the sole way out of the box.
		text = ((TextBox) d).getString();
		screen.display.setCurrent(screen);
	}
}
