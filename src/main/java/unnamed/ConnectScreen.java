package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

/** Connects the roster after a five-second countdown, or at once on yes; no cancels. */
public final class ConnectScreen extends CountdownForm {
	private final Displayable parent;

	public ConnectScreen(FakeDisplay display, Displayable parent) {
		super(Strings.connectItem, Strings.connectItem, 5, display, parent);
		this.parent = parent;
	}

	/** Stops counting once something else has connected. */
	public final void tick() {
		if (AppState.getInstance().network.connected) running = false;
	}

	public final void onFinished() {
		AppState.getInstance().network.connect();
		display.setCurrent(parent);
	}

	public final void onCancel() {
	}
}
