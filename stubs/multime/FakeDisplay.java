/*
 * Stand-in for MultiME's FakeDisplay: the display handle that MultiME hands each bundled MIDlet.
 * It works on the MIDlet's real Display, and answers getCurrent with the screen last set
 * through it (the real Display shows it a little later).
 */
package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class FakeDisplay {
	private final Display display;
	private Displayable current;

	public FakeDisplay(Display display) {
		this.display = display;
	}

	public void setCurrent(Displayable screen) {
		current = screen;
		display.setCurrent(screen);
	}

	public Displayable getCurrent() {
		return current != null ? current : display.getCurrent();
	}
}
