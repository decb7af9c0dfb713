/*
 * Builds the main menu and turns a chosen item into a new screen or action. The constructor adds
 * items with an action code and an image index, some only when the navigator reports being logged
 * in or advanced options are on; activate closes the menu, then switches on the selected item's
 * action code.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

public final class MainMenu extends NumberedMenu {
	public Settings settings;
	public AppState appState = AppState.getInstance();
	public Localizer localizer = Localizer.getInstance();

	static {
		MultiME.classLoaded("mk");
	}
	
	public MainMenu (FakeDisplay display, Displayable parent) {
		super(Strings.mainMenuTitle, Localizer.getInstance());
		settings = Settings.getInstance();
		boolean isOnline = appState.navigator.isLoggedIn();
		// Number keys pick by position, so the visible set shifts them: logged out, seven items
		// exist and key 1 opens settings; logged in with advanced options, twelve exist and keys
		// reach only the first ten.
		if (isOnline)
			addMenuItem(Strings.loginItem, 0, 21);
		if (isOnline)
			addMenuItem(Strings.registerItem, 1, 19);
		if (settings.showAdvanced && isOnline)
			addMenuItem(Strings.aboutItem, 2, 17);
		if (isOnline)
			addMenuItem(Strings.contactItem, 3, 1);
		addMenuItem(Strings.settingsItem, 4, 36);
		addMenuItem(Strings.alertsItem, 5, 35);
		addMenuItem(Strings.connectItem, 6, 3);
		addMenuItem(Strings.contactsItem, 7, 16);
		if (isOnline)
			addMenuItem(Strings.statusItem, 8, 52);
		addMenuItem(Strings.chatItem, 9, 37);
		addMenuItem(Strings.historyItem, 11, 23);
		addMenuItem(Strings.errorItem, 19, 21);
		setDisplay(display);
		this.parent = parent;
	}
	
	public final void activate () {
		close();
		boolean isOnline = appState.navigator.isLoggedIn();
		MenuItem item = (MenuItem) selectedItem();
		if (item == null) return;
		switch (item.action) {
			// Actions 0 to 3 also check the login state here and do nothing when it is false.
			case 0:
				if (isOnline) new LoginScreen(display, null, null);
				break;
			case 1:
				if (isOnline) new RegisterScreen(display, parent);
				break;
			case 2:
				if (isOnline) new AboutScreen(display);
				break;
			case 3:
				if (!isOnline) break;
				Contact contact = appState.navigator.currentContact();
				// A contact with an account opens an editor; otherwise only an alert with its
				// address and display name is shown.
				if (contact.account != null)
					new ContactEditor(display, parent, contact.account);
				else
					Alerts.showAlert(contact.address, contact.displayName());
				break;
			case 4:
				new SettingsScreen(display, parent);
				break;
			case 5:
				new AlertScreen(display, parent);
				break;
			case 6:
				new ConnectScreen(display, parent);
				break;
			case 7:
				new ContactsScreen(null, display, appState.navigator, null, false);
				break;
			case 8:
				new StatusScreen(display);
				break;
			case 9:
				new ChatScreen(display, parent);
				break;
			case 11:
				new HistoryScreen(display, parent);
				break;
			case 19:
				appState.navigator.showError(new Exception(Strings.errorMessage));
				break;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("mk");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
