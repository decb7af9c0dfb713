/*
 * Builds a form with a user field and a password field and shows it at once. Save connects the
 * shared network state and closes the screen.
 */
package unnamed;

import multime.FakeDisplay;

/** Signs the roster in with a user and password. */
public final class LoginScreen extends FormScreen {
	public LoginScreen(FakeDisplay display, String user, String password) {
		super(display, AppState.getInstance().navigator, Strings.loginItem);
		fields.addElement(new InputField(display, "user", user, "", 0));
		fields.addElement(new PasswordField(display, "password", password));
		setDisplay(display);
	}

	public final void save() {
		AppState.getInstance().network.connect();
		close();
	}
}
