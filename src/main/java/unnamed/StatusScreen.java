/*
 * Adds one text field per preset, in list order, seeded with each preset's message. Save reads the
 * fields back by the same index, so the presets list must not change while the form is open.
 */
package unnamed;

import multime.FakeDisplay;

/** Each presence preset's message, cut to its length cap; save keeps them. */
public final class StatusScreen extends FormScreen {
	public StatusScreen(FakeDisplay display) {
		super(display, AppState.getInstance().navigator, Strings.statusItem);
		PresenceStatuses presets = PresenceStatuses.getInstance();
		for (int i = 0; i < presets.statuses.size(); i++) {
			StatusPreset status = (StatusPreset) presets.statuses.elementAt(i);
			fields.addElement(new TextField(status.label, status.message));
		}
		setDisplay(display);
	}

	public final void save() {
		PresenceStatuses presets = PresenceStatuses.getInstance();
		for (int i = 0; i < presets.statuses.size(); i++) {
			StatusPreset status = (StatusPreset) presets.statuses.elementAt(i);
			String text = ((TextField) fields.elementAt(i)).text;
			// Example: with maxLength 128, a 200-character entry keeps only its first 128
			// characters.
			status.message = text.length() > status.maxLength ? text.substring(0, status.maxLength) : text;
		}
		presets.save();
		close();
	}
}
