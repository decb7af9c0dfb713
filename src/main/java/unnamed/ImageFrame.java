/*
 * Wraps a rectangle of a shared image so that a strip of icons can be drawn one region at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A region of an image, drawn as one picture. */
public final class ImageFrame {
	public final Image image;
	public final int x, y, width, height;

	public ImageFrame(Image image, int x, int y, int width, int height) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void draw(Graphics g, int left, int top) {
		// Copies the region untransformed, with its top-left corner at left, top.
		g.drawRegion(image, x, y, width, height, Sprite.TRANS_NONE, left, top, Graphics.TOP | Graphics.LEFT);
	}
}
