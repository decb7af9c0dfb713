/*
 * Stand-in for MultiME's FakeDisplay: the display handle that MultiME hands each bundled MIDlet.
 * It works on the MIDlet's real Display.
 */
package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class FakeDisplay {
	private final Display display;

	public FakeDisplay(Display display) {
		this.display = display;
	}

	public void setCurrent(Displayable screen) {
		display.setCurrent(screen);
	}

	public Displayable getCurrent() {
		return display.getCurrent();
	}
}
