package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A strip of square icons, each as wide as the strip is high. */
public final class ImageSet {
	private static final Hashtable loaded = new Hashtable();
	public final int size;
	private final ImageFrame[] frames;

	public ImageSet(Image strip) {
		size = strip.getHeight();
		frames = new ImageFrame[strip.getWidth() / size];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new ImageFrame(strip, i * size, 0, size, size);
		}
	}

	/** The strip in the resource; a blank one-icon strip when the resource can't be read. */
	public static synchronized ImageSet load(String path) {
		ImageSet set = (ImageSet) loaded.get(path);
		if (set == null) {
			Image strip;
			try {
				strip = Image.createImage(path);
			} catch (Exception e) {
				strip = Image.createImage(16, 16);
			}
			set = new ImageSet(strip);
			loaded.put(path, set);
		}
		return set;
	}

	/** Frame i; null past the strip's end. */
	public final ImageFrame get(int i) {
		return i >= 0 && i < frames.length ? frames[i] : null;
	}

	public final void draw(Graphics g, int frame, int x, int y) {
		ImageFrame f = get(frame);
		if (f != null) f.draw(g, x, y);
	}
}
