/*
 * A three-field form for a new user and a password typed twice; save closes the form first, then
 * shows an alert naming the user or an error.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

/** Asks for a new user and its password twice; they must match. */
public final class RegisterScreen extends FormScreen {
	public RegisterScreen(FakeDisplay display, Displayable parent) {
		super(display, parent, Strings.registerItem);
		fields.addElement(new InputField(display, "user", "", "", 0));
		fields.addElement(new PasswordField(display, "password", ""));
		fields.addElement(new PasswordField(display, "password", ""));
		setDisplay(display);
	}

	public final void save() {
		close();
		String user = ((TextField) fields.elementAt(0)).getText();
		// Needs a non-empty user and identical passwords; two empty passwords still match and
		// pass.
		if (user.length() > 0 && ((TextField) fields.elementAt(1)).getText().equals(((TextField) fields.elementAt(2)).getText())) {
			Alerts.showAlert(Strings.registerItem, user);
		} else {
			AppState.getInstance().navigator.showError(new Exception(Strings.registerItem));
		}
	}
}
