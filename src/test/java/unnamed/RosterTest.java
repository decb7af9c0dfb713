/*
 * Drives the roster MIDlet inside the emulator. The class setup starts it once, waits until
 * AppState has a navigator, and keeps that AppState and navigator in static fields that every test
 * shares. Before each test, reset empties the contacts, disconnects, hides the advanced settings
 * and shows the navigator again, because the main menu's item count depends on the connection and
 * on showAdvanced. Tests then act through key presses and direct calls on screens, and read the
 * outcome through current(), the displayable the navigator's Display shows.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The roster MIDlet's jobs, from its start. */
public class RosterTest {
	static AppState state;
	static RosterNavigator navigator;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("RosterMIDlet");
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppState.getInstance().navigator != null;
			}
		});
		state = AppState.getInstance();
		navigator = state.navigator;
	}

	@Before
	public void reset() {
		navigator.clearAll();
		state.network.disconnect();
		Settings.getInstance().showAdvanced = false;
		navigator.display.setCurrent(navigator);
	}

	static Displayable current() {
		return navigator.display.getCurrent();
	}

	static Contact addContact(String name, boolean withAccount) {
		ContactsScreen form = new ContactsScreen(null, navigator.display, navigator, null, withAccount);
		((TextField) form.fields.elementAt(0)).text = name;
		((TextField) form.fields.elementAt(1)).text = name + "@example.org";
		((TextField) form.fields.elementAt(2)).text = "uid-" + name;
		form.save();
		return (Contact) navigator.contacts.lastElement();
	}

	static MainMenu mainMenu() {
		navigator.keyPressed(-6);
		return (MainMenu) current();
	}

	@Test
	public void startsOnTheContactListAndTheMainMenuFollowsItsRules() {
		addContact("ann", false);
		assertSame(navigator, current());
		// full screen, where the phone hands its soft keys to the screen
		assertEquals(org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), navigator.getHeight());
		// One contact without an account fills two rows: the contact itself at 0 and a Buddy
		// carrying its uid at 1.
		assertEquals(2, navigator.getItemCount());
		assertEquals("ann", ((Contact) navigator.getItem(0)).displayName());
		assertEquals("uid-ann", ((Buddy) navigator.getItem(1)).uid);
		// Each call opens the menu anew, so its size follows the state: 7 items offline, 11 once
		// connected, 12 with showAdvanced on as well.
		assertEquals(7, mainMenu().getItemCount());
		state.network.connect();
		assertEquals(11, mainMenu().getItemCount());
		Settings.getInstance().showAdvanced = true;
		MainMenu menu = mainMenu();
		assertEquals(12, menu.getItemCount());
		// Index 11 is the last of the 12 items; the whole painted menu is scanned, alpha masked
		// off with 0xFFFFFF, for the colour Palette gives for 35.
		menu.setSelectedIndex(11);
		javax.microedition.lcdui.Image shown = javax.microedition.lcdui.Image.createImage(menu.getWidth(), menu.getHeight());
		menu.paint(shown.getGraphics());
		int[] pixels = new int[menu.getWidth() * menu.getHeight()];
		shown.getRGB(pixels, 0, menu.getWidth(), 0, 0, menu.getWidth(), menu.getHeight());
		boolean selectedShown = false;
		for (int i = 0; i < pixels.length; i++) selectedShown |= (pixels[i] & 0xFFFFFF) == Palette.get(35);
		assertTrue(selectedShown);
		final String[] drawn = new String[1];
		java.awt.Graphics2D awt = new java.awt.image.BufferedImage(menu.getWidth(), 30, 1).createGraphics();
		awt.setClip(0, 0, menu.getWidth(), 30);
		// A Graphics whose drawString only stores its text, so painting one row shows what it
		// would write without reading pixels; the last call wins.
		javax.microedition.lcdui.Graphics row = new org.microemu.device.j2se.J2SEDisplayGraphics(awt, (org.microemu.device.MutableImage) shown) {
			public void drawString(String text, int x, int y, int anchor) {
				drawn[0] = text;
			}
		};
		menu.getItem(9).paint(row, 0, false);
		assertTrue(drawn[0], drawn[0].startsWith("    0 "));
		new AboutScreen(navigator.display).getItem(0).paint(row, 0, false);
		assertEquals("    " + Localizer.getInstance().getLabel("roster"), drawn[0]);
		menu.setSelectedIndex(0);
		menu.keyPressed(Canvas.KEY_NUM5);
		assertTrue(current() instanceof SettingsScreen);
		menu = mainMenu();
		menu.keyPressed(Settings.keyBack);
		assertSame(navigator, current());
	}

	@Test
	public void everyMainMenuActionOpensItsScreen() throws Exception {
		addContact("bea", true);
		state.network.connect();
		Settings.getInstance().showAdvanced = true;
		Class[] screens = { LoginScreen.class, RegisterScreen.class, AboutScreen.class, ContactEditor.class, SettingsScreen.class,
				AlertScreen.class, ConnectScreen.class, ContactsScreen.class, StatusScreen.class, FormScreen.class, HistoryScreen.class, Alert.class };
		for (int i = 0; i < screens.length; i++) {
			// The navigator's selection goes back to row 0 each round, so every action works on
			// the same row; the twelve classes line up with menu indexes 0 to 11.
			navigator.setSelectedIndex(0);
			MainMenu menu = mainMenu();
			menu.setSelectedIndex(i);
			menu.activate();
			final Class expected = screens[i];
			Emulator.await(new Callable<Boolean>() {
				public Boolean call() {
					return expected.isInstance(current());
				}
			});
			assertTrue(expected.getName() + " " + current(), expected.isInstance(current()));
			// A ConnectScreen gets -7 before it is left, the key the countdown test shows
			// cancelling one.
			if (current() instanceof ConnectScreen) ((ConnectScreen) current()).keyPressed(-7);
			navigator.display.setCurrent(navigator);
		}
	}

	@Test
	public void deleteClearAndDisconnectAskFirst() {
		addContact("cid", false);
		addContact("dee", false);
		// Each key below opens a Dialog first; -7 on it leaves things as they were and -6 carries
		// the action out, so contacts and login change only after -6.
		navigator.keyPressed(Settings.keyClear);
		((Dialog) current()).keyPressed(-7);
		assertEquals(2, navigator.contacts.size());
		// Selecting row 1 and confirming removes cid, so dee moves to position 0 in
		// navigator.contacts.
		navigator.setSelectedIndex(1);
		navigator.keyPressed(Settings.keyClear);
		((Dialog) current()).keyPressed(-6);
		assertEquals("dee", ((Contact) navigator.contacts.elementAt(0)).name);
		navigator.keyPressed(Canvas.KEY_POUND);
		((Dialog) current()).keyPressed(-6);
		assertTrue(navigator.contacts.isEmpty());
		state.network.connect();
		navigator.keyPressed(Canvas.KEY_STAR);
		((Dialog) current()).keyPressed(-7);
		assertTrue(navigator.isLoggedIn());
		navigator.keyPressed(Canvas.KEY_STAR);
		((Dialog) current()).keyPressed(-6);
		assertFalse(navigator.isLoggedIn());
	}

	@Test
	public void countdownFinishesByItselfOrIsCancelled() throws Exception {
		ConnectScreen cancelled = new ConnectScreen(navigator.display, navigator);
		cancelled.keyPressed(-7);
		assertSame(navigator, current());
		final ConnectScreen countdown = new ConnectScreen(navigator.display, navigator);
		// After two counted steps the login has not happened yet; it happens only when the count
		// reaches 5, and the navigator is then shown again.
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return countdown.elapsed >= 2;
			}
		});
		assertFalse(navigator.isLoggedIn());
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return navigator.isLoggedIn();
			}
		});
		assertEquals(5, countdown.elapsed);
		assertSame(navigator, current());
		// The cancelled screen counted at most one step, so cancelling stopped its count while the
		// other ran to 5.
		assertTrue(cancelled.elapsed <= 1);
	}

	@Test
	public void accountEntryIsEditedWithItsChoicesAndSaveRules() {
		Contact eve = addContact("eve", true);
		navigator.setSelectedIndex(0);
		AccountTemplate entry = new AccountTemplate();
		AccountEditor editor = new AccountEditor(navigator.display, navigator, entry, eve.account);
		assertEquals("eve@example.org", editor.valueField.getText());
		editor.valueField.setText("");
		editor.save();
		assertTrue(eve.account.entries.isEmpty());
		// RIGHT on the mode choice is handled and shows a popup List; selecting index 3 is sent as
		// SELECT_COMMAND through the emulator's display access, as a real select would be, which
		// brings the editor back.
		assertTrue(editor.modeChoice.handleKey(Canvas.RIGHT));
		List popup = (List) current();
		popup.setSelectedIndex(3, true);
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, popup);
		assertSame(editor, current());
		editor.save();
		assertEquals(1, eve.account.entries.size());
		assertEquals(3, entry.mode);
		assertEquals(0, entry.sortKey);
		AccountTemplate byMode = new AccountTemplate();
		byMode.mode = 2;
		new AccountEditor(navigator.display, navigator, byMode, eve.account).save();
		assertEquals("eve@example.org", byMode.value);
		// Row 1 is the buddy, and with typeIndex 1 the field starts with the uid instead of the
		// email.
		navigator.setSelectedIndex(1);
		AccountTemplate byBuddy = new AccountTemplate();
		byBuddy.typeIndex = 1;
		assertEquals("uid-eve", new AccountEditor(navigator.display, navigator, byBuddy, eve.account).valueField.getText());
		LoginScreen login = new LoginScreen(navigator.display, "eve", "abc");
		assertEquals("***", ((InputField) login.fields.elementAt(1)).shownText());
	}

	@Test
	public void presencePresetsLoadAreFoundSavedAndCapped() throws Exception {
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("status");
		} catch (Exception none) {
		}
		// Called before each read, so the next StatusScreen or getInstance reflects what was last
		// stored.
		PresenceStatuses.staticSuperCleaningRoutine();
		StatusScreen fresh = new StatusScreen(navigator.display);
		assertEquals(7, fresh.fields.size());
		((TextField) fresh.fields.elementAt(3)).text = "gone";
		fresh.save();
		PresenceStatuses.staticSuperCleaningRoutine();
		assertEquals("gone", ((TextField) new StatusScreen(navigator.display).fields.elementAt(3)).text);
		// A record written by hand: an int, a message, a boolean and a second string, committed as
		// record 0 of "status"; after reloading, status 0 reads back "back soon" with maxLength
		// 128, and findStatus(16) still gives id 16.
		DataOutputStream out = Storage.openOutput();
		out.writeInt(500);
		out.writeUTF("back soon");
		out.writeBoolean(true);
		out.writeUTF("");
		Storage.commit(out, "status", 0, true);
		PresenceStatuses.staticSuperCleaningRoutine();
		StatusPreset online = PresenceStatuses.getInstance().findStatus(0);
		assertEquals(128, online.maxLength);
		assertEquals("back soon", online.message);
		assertEquals(16, PresenceStatuses.getInstance().findStatus(16).id);
		StatusScreen screen = new StatusScreen(navigator.display);
		((TextField) screen.fields.elementAt(2)).text = "out";
		screen.save();
		PresenceStatuses.staticSuperCleaningRoutine();
		assertEquals("out", PresenceStatuses.getInstance().findStatus(2).message);
	}
}
