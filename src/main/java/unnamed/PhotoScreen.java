/*
 * Shows one photo at a time from a list of URLs. Right and left step through the list in a loop,
 * and back or clear leave the screen. Each step starts a thread that clears the frame, loads the
 * image at the current index and repaints. While currentFrame is null, paint shows a loading or
 * no-photos message.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class PhotoScreen extends BaseScreen implements Runnable {
    private ImageFrame currentFrame = null;
    private int index = 0;
    Vector photos;
    boolean noPhotos = false;

    public PhotoScreen() {
        super("photos");
        this.photos = new Vector();
    }

    protected final void onStart() {
        Navigator.show(null, "q");
        this.navigate(0);
    }

    /**
     * Only action 1 is handled; other actions are ignored.
     */
    protected final void onCommand(int id, int cid, int action) {
        if(1 == action) {
            switch(cid) {
                case BACK:
                case CLEAR:
                    this.currentFrame = null;
                    this.goBack();
                    return;
                case RIGHT:
                    this.navigate(1);
                    return;
                case LEFT:
                    this.navigate(-1);
            }

        }
    }

    final void navigate(int n) {
        if(0 != this.photos.size()) {
            // Adding the size before the modulo keeps the index non-negative: with 5 photos,
            // stepping left from 0 gives (0 - 1 + 5) % 5 = 4.
            this.index = (this.index + n + this.photos.size()) % this.photos.size();
            (new Thread(this)).start();
        }
    }

    protected final int getColumnCount() {
        return 1;
    }

    protected final boolean isSelectable(int id) {
        return false;
    }

    protected final int getItemHeight(int id) {
        // While no frame is loaded, the row takes the placeholder image's height plus two pixels.
        return null == this.currentFrame?this.getPlaceholderImage().getHeight() + 2:this.currentFrame.height;
    }

    protected final void paint(Painter g, int id, int y, int width, int height) {
        if(null != this.currentFrame) {
            g.drawFrame(this.currentFrame, 2, y);
        } else {
            g.draw(this.getPlaceholderImage());
            g.setFont((byte)1);
            // The unavailable message needs both the noPhotos flag and an empty list; otherwise a
            // null frame means a load is under way.
            if(this.noPhotos && 0 >= this.photos.size()) {
                g.drawText("Photos are not avaliable, now", 2, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawText("Loading...", 2, y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    public final void run() {
        // The old frame is released before the new image loads, so it can be reclaimed first.
        this.currentFrame = null;
        System.gc();
        String url = (String)this.photos.elementAt(this.index);
        Image image = (new PhotoLoader(null, url)).load();
        this.currentFrame = new ImageFrame(image, 0, 0, image.getWidth(), image.getHeight());
        this.setTitle("Photos " + (this.index + 1) + "/" + this.photos.size());
        this.repaint();
    }

    static {
        MultiME.classLoaded("fy");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fy");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
