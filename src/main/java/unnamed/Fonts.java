package unnamed;

import javax.microedition.lcdui.Font;

/** The fonts of the screens: plain, bold and small, by index. */
public final class Fonts {
	public static final Font[] all = {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) };

	public static Font defaultFont() {
		return all[0];
	}

	public static Font getLabelFont() {
		return all[2];
	}

	public static Font getValueFont() {
		return all[0];
	}
}
