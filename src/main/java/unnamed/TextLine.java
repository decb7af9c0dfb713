package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** One line of laid-out text: its runs, its size, its y and the character that broke it. */
public final class TextLine {
	public final Vector runs = new Vector();
	public int y, height;
	public char breakChar;
	private int width;

	/** A text run takes its width from the font; a picture brings its own. */
	public final void addRun(TextRun run, Font font) {
		if (font != null) {
			run.width = font.stringWidth(run.text);
			run.height = font.getHeight();
		}
		runs.addElement(run);
		width += run.width;
		height = Math.max(height, run.height);
	}

	public final int getWidth() {
		return width;
	}

	public final void paint(Font[] fonts, int x, int y, Painter painter) {
		Graphics g = painter.graphics;
		for (int i = 0; i < runs.size(); i++) {
			TextRun run = (TextRun) runs.elementAt(i);
			if (run.image != null) {
				run.image.draw(g, x, y + height - run.height);
			} else {
				g.setFont(fonts[run.fontIndex]);
				g.drawString(run.text, x, y + height - run.height, Graphics.TOP | Graphics.LEFT);
			}
			x += run.width;
		}
	}
}
