package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import multime.FakeDisplay;

/** The roster: AppState's contact list and network, with the main menu behind it. */
public final class RosterMIDlet extends MIDlet {
	protected void startApp() {
		AppState state = AppState.getInstance();
		if (state.navigator == null) {
			FakeDisplay display = new FakeDisplay(Display.getDisplay(this));
			state.network = new NetworkManager();
			state.navigator = new RosterNavigator(display);
			state.navigator.setDisplay(display);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
