package unnamed;

import multime.FakeDisplay;

/** The roster's name and how long it has been signed in. */
public final class AboutScreen extends FormScreen {
	public AboutScreen(FakeDisplay display) {
		super(display, AppState.getInstance().navigator, Strings.aboutItem);
		AppState state = AppState.getInstance();
		fields.addElement(new MenuItem("roster", 0, -1, Localizer.getInstance()));
		fields.addElement(new MenuItem((System.currentTimeMillis() - state.sessionStart) / 1000 + " s", 1, -1, Localizer.getInstance()));
		setDisplay(display);
	}
}
