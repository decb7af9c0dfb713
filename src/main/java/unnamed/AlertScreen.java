/*
 * A form with one sound checkbox that starts from the shared Alerts.sound flag; saving writes the
 * box back to that flag.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

/** Whether alerts sound. */
public final class AlertScreen extends FormScreen {
	private final MenuCheck sound = new MenuCheck("sound", Alerts.sound);

	public AlertScreen(FakeDisplay display, Displayable parent) {
		super(display, parent, Strings.alertsItem);
		fields.addElement(sound);
		setDisplay(display);
	}

	/**
	 * The new setting takes effect on the next Alerts.showAlert, which reads the flag each time.
	 */
	public final void save() {
		Alerts.sound = sound.checked;
		close();
	}
}
