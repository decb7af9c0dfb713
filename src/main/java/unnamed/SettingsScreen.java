/*
 * A form with two check items seeded from the shared Settings instance. Save copies their states
 * back into that instance, writes it to the settings store and closes the form.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

/** Number keys and advanced items on or off; save keeps them. */
public final class SettingsScreen extends FormScreen {
	private final MenuCheck numberKeys, advanced;

	public SettingsScreen(FakeDisplay display, Displayable parent) {
		super(display, parent, Strings.settingsItem);
		Settings settings = Settings.getInstance();
		fields.addElement(numberKeys = new MenuCheck("number keys", settings.numberKeysEnabled));
		fields.addElement(advanced = new MenuCheck("advanced", settings.showAdvanced));
		setDisplay(display);
	}

	public final void save() {
		Settings settings = Settings.getInstance();
		settings.numberKeysEnabled = numberKeys.checked;
		settings.showAdvanced = advanced.checked;
		// Settings.save swallows storage errors, so the form closes even when nothing was written.
		settings.save();
		close();
	}
}
