/*
 * Dialog whose constructor starts its own thread: each second, run calls tick, counts elapsed,
 * repaints, and once elapsed reaches duration calls onFinished and stops.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/** shows a dialog which counts down for the given number of seconds
 *  and automatically dismisses itself
 */
public abstract class CountdownForm extends Dialog implements Runnable {	
	private int duration;

	static {
		MultiME.classLoaded("mi");
	}
    
    public abstract void onFinished();
    public abstract void onCancel();
    public abstract void tick();

	public CountdownForm (String title, String message, int duration, FakeDisplay display, Displayable parent) {
		super(title, message, display, parent);
		this.duration = duration;
		// Set before the thread starts so run enters its loop; clearing running ends the loop at
		// its next check.
		super.running = true;
		super.limit = duration;
        new Thread(this).start();
	}
    
    public void run () {
    	while (super.running) {
    		try {
    			Thread.sleep(1000);
    		}
    		catch (Exception x) {
    			// An interrupted sleep ends the countdown without calling onFinished.
    			break;
    		}
    		tick();
    		elapsed ++;
    		repaint();
    		if (elapsed >= duration) {
    	    	// the time has run out
    	    	onFinished();
    	    	break;
    		}
    	}
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("mi");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
