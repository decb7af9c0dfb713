/*
 * Builds, once at class load, one picture per code, sized to the default font height: a yellow
 * disc with two eyes and a mouth arc. Codes containing '(' get a frown and the others a smile.
 * find matches a code at a position, and get returns that code's picture run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The smiley codes that chat text shows as pictures, and the pictures drawn for them. */
public final class Smileys {
	private static final String[] codes = { ":-)", ":)", ":-(", ":(", ";-)", ";)", ":-D", ":D" };
	public static Smileys instance = new Smileys();
	public static boolean enabled = true;
	private final TextRun[] runs = new TextRun[codes.length];

	private Smileys() {
		int size = Fonts.defaultFont().getHeight();
		for (int i = 0; i < codes.length; i++) {
			Image face = Image.createImage(size, size);
			Graphics g = face.getGraphics();
			g.setColor(0xFFDD00);
			g.fillArc(0, 0, size - 1, size - 1, 0, 360);
			g.setColor(0);
			g.drawArc(0, 0, size - 1, size - 1, 0, 360);
			g.fillRect(size / 3, size / 3, 2, 2);
			g.fillRect(2 * size / 3 - 1, size / 3, 2, 2);
			boolean sad = codes[i].indexOf('(') >= 0;
			// Example with size 12: a smile draws the lower half of a 6 by 4 ellipse from y 4, and
			// a frown draws the upper half from y 8.
			g.drawArc(size / 4, sad ? size * 2 / 3 : size / 3, size / 2, size / 3, sad ? 0 : 180, 180);
			runs[i] = new TextRun(new ImageFrame(face, 0, 0, size, size), codes[i], size, size);
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/** The smiley whose code starts at pos, or -1. */
	public final int find(String text, int pos) {
		for (int i = 0; i < codes.length; i++) {
			if (text.startsWith(codes[i], pos)) return i;
		}
		return -1;
	}

	public final TextRun get(int i) {
		return runs[i];
	}
}
