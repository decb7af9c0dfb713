package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The roster's look: its icon strip, drawn once (each icon a small arrow). */
public final class Theme {
	private static Theme instance;
	public final ImageSet icons;

	private Theme() {
		int size = 12;
		Image strip = Image.createImage(size * 64, size);
		Graphics g = strip.getGraphics();
		g.setColor(Palette.get(0));
		for (int i = 0; i < 64; i++) {
			g.fillTriangle(i * size + 2, 3, i * size + size - 2, 3, i * size + size / 2, size - 3);
		}
		icons = new ImageSet(strip);
	}

	public static Theme getInstance() {
		if (instance == null) instance = new Theme();
		return instance;
	}
}
