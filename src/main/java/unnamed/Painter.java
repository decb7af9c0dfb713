/*
 * Wraps one Graphics and passes clip, font, text and image calls straight through, keeping no
 * state of its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws on a screen: text in the screens' fonts, images and icons, and the clip. */
public final class Painter {
	public final Graphics graphics;

	public Painter(Graphics graphics) {
		this.graphics = graphics;
	}

	public final int clipX() {
		return graphics.getClipX();
	}

	public final int clipY() {
		return graphics.getClipY();
	}

	public final int clipWidth() {
		return graphics.getClipWidth();
	}

	public final int clipHeight() {
		return graphics.getClipHeight();
	}

	public final void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	/**
	 * Makes the same call as setClip.
	 */
	public final void restoreClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	/**
	 * The index selects from Fonts.all, so it must lie within that array.
	 */
	public final void setFont(byte index) {
		graphics.setFont(Fonts.all[index]);
	}

	public final void drawText(String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor);
	}

	public final void drawFrame(ImageFrame frame, int x, int y) {
		frame.draw(graphics, x, y);
	}

	/**
	 * The image is anchored top-left at the origin.
	 */
	public final void draw(Image image) {
		graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
