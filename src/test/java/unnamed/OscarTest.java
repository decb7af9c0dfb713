/*
 * Drives the messenger's OSCAR account through its UI commands against a local OSCAR server. The
 * server reads users and roster items from a temporary file and keeps later edits in memory, which
 * the tests then inspect. The system property config.1 holds the server's address. alice() reuses
 * the list's first account, while bob() builds a second account with its own store name so two
 * users can talk. Prompts are answered with type(), which fills the shown TextBox and presses the
 * list's OK command. signOut disconnects both accounts after each test, and tests that change
 * other properties restore them in finally blocks.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import oscar.OscarServer;

/** The OSCAR account's jobs, from the messenger's contact list, against the OSCAR stand-in. */
public class OscarTest {
	static OscarServer server;
	OscarAccount icq, other;

	@BeforeClass
	public static void startServer() throws Exception {
		// Alice (11111) has the group Friends holding Bob (22222), whose item id is 100. Bob has
		// the group Mates holding alice with no name. Carol (33333) has only the group All. User
		// lines carry number, password, nick, first and last name, and email.
		File data = File.createTempFile("oscar", ".txt");
		FileWriter w = new FileWriter(data);
		w.write("user 11111 secret alice Alice Smith alice@example.org\nitem 11111 1 1 0 Friends\nitem 11111 0 1 100 22222 Bob\n"
				+ "user 22222 pass bob Bob Jones bob@example.org\nitem 22222 1 2 0 Mates\nitem 22222 0 2 200 11111\n"
				+ "user 33333 pw carol Carol King carol@example.org\nitem 33333 1 3 0 All\n");
		w.close();
		server = new OscarServer(0, data);
		new Thread(server).start();
		// The account reads its server as host:port from config.1, so it must name the running
		// server; tests that point it elsewhere set it back in finally.
		System.setProperty("config.1", "127.0.0.1:" + server.port());
		Emulator.start("MessengerMIDlet");
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return Navigator.get() != null;
			}
		});
	}

	@After
	public void signOut() {
		// Clearing this here undoes signInOnTheChallengePath's setting even when that test fails.
		System.clearProperty("config.144");
		if (icq != null) icq.disconnect();
		if (other != null) other.disconnect();
	}

	/**
	 * Issues CONNECT through the list and waits until the account is online or has failed; callers
	 * check which.
	 */
	static void signIn(final OscarAccount account, String user, String password) throws Exception {
		account.username = user;
		account.password = password;
		Navigator.accountCommand(account, Navigator.CONNECT);
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return account.isOnline() || account.lastError != null;
			}
		});
	}

	/** What the user types into the prompt that is shown. */
	static void type(String text) {
		// Works only while the current screen is a TextBox. Pressing ok hands the text to whatever
		// prompt opened that box.
		javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) Navigator.current();
		box.setString(text);
		Navigator.get().commandAction(Navigator.get().ok, box);
	}

	static void await(Callable<Boolean> check) throws Exception {
		Emulator.await(check);
	}

	/**
	 * The assertion's message is the sign-in error, so a failed sign-in shows why.
	 */
	OscarAccount alice() throws Exception {
		icq = (OscarAccount) Navigator.get().accounts.elementAt(0);
		icq.lastError = null;
		signIn(icq, "11111", "secret");
		assertTrue(String.valueOf(icq.lastError), icq.isOnline());
		return icq;
	}

	/**
	 * A separate account with its own storeName, the field the restart test uses to load saved
	 * data, so it is kept apart from the list's account.
	 */
	OscarAccount bob() throws Exception {
		other = new OscarAccount();
		other.storeName = "bob";
		signIn(other, "22222", "pass");
		assertTrue(other.isOnline());
		return other;
	}

	@Test
	public void signInOnThePlainPathReceivesTheRoster() throws Exception {
		alice();
		// Being online is not enough here: the roster is read only after Progress reaches 100.
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return Progress.percent == 100;
			}
		});
		assertEquals(100, Progress.percent);
		assertEquals("Friends", ((MsnGroupBase) icq.groups.elementAt(0)).name);
		PageItem bob = (PageItem) icq.findContact("22222");
		assertEquals("Bob", bob.getLabel());
		// The contact's group must be the same Group object that the account's list holds.
		assertSame(icq.groups.elementAt(0), bob.getGroup());
	}

	@Test
	public void signInOnTheChallengePath() throws Exception {
		// This setting is on only for this sign-in; signOut clears it.
		System.setProperty("config.144", "1");
		alice();
		assertNotNull(icq.findContact("22222"));
	}

	@Test
	public void signInErrorsAreShown() throws Exception {
		icq = (OscarAccount) Navigator.get().accounts.elementAt(0);
		icq.lastError = null;
		// A wrong password gives code 111, and the list's first row then reads "icq 11111".
		signIn(icq, "11111", "wrong");
		assertEquals(111, icq.lastError.code);
		assertEquals("icq 11111", ((ListItem) Navigator.get().items.elementAt(0)).text);
		icq.lastError = null;
		// With an empty password, connecting from the account's menu (SELECT on the list, then
		// FIRE in the menu) must raise an alert that mentions #117.
		icq.password = "";
		Navigator.get().onCommand(0, BaseScreen.SELECT, 1);
		final Menu menu = (Menu) Navigator.current();
		// The key press goes through callSerially, so it runs on the display's event thread as a
		// real press would.
		Navigator.display.callSerially(new Runnable() {
			public void run() {
				menu.keyPressed(menu.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
			}
		});
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				Object shown = Navigator.display.getCurrent();
				return shown instanceof javax.microedition.lcdui.Alert && ((javax.microedition.lcdui.Alert) shown).getString().indexOf("#117") >= 0;
			}
		});
		assertEquals(117, icq.lastError.code);
		// Nothing ever accepts on this socket, so a connect can complete but no byte ever comes
		// back; that sign-in is expected to end with 118.
		java.net.ServerSocket silent = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		int port = silent.getLocalPort();
		System.setProperty("config.1", "127.0.0.1:" + port);
		try {
			icq.lastError = null;
			signIn(icq, "11111", "secret");
			assertEquals(118, icq.lastError.code);
			// After the socket closes, the port refuses connections, which is expected to give
			// 120.
			icq.disconnect();
			silent.close();
			icq.lastError = null;
			signIn(icq, "11111", "secret");
			assertEquals(120, icq.lastError.code);
			File data = File.createTempFile("oscar", ".txt");
			FileWriter w = new FileWriter(data);
			// A second server whose only user has no items. It is closed only once the account's
			// sign-in connection has a running thread.
			w.write("user 11111 secret alice\n");
			w.close();
			OscarServer gone = new OscarServer(0, data);
			new Thread(gone).start();
			System.setProperty("config.1", "127.0.0.1:" + gone.port());
			icq.lastError = null;
			icq.password = "secret";
			Navigator.accountCommand(icq, Navigator.CONNECT);
			// Waits until the sign-in has a channel with a thread, so that closing the server hits
			// a connection in progress.
			await(new Callable<Boolean>() {
				public Boolean call() {
					TaskQueue queue = icq.connection;
					return queue != null && queue.channel != null && queue.channel.thread != null;
				}
			});
			// the server that the sign-in names is gone: its failure also ends the sign-in connection
			final Channel signInChannel = icq.connection.channel;
			gone.close();
			await(new Callable<Boolean>() {
				public Boolean call() {
					return icq.lastError != null && !signInChannel.thread.isAlive();
				}
			});
			assertEquals(120, icq.lastError.code);
		} finally {
			// Restores the main server's address for the later tests, whatever happened above.
			System.setProperty("config.1", "127.0.0.1:" + server.port());
		}
	}

	@Test
	public void messagesGoBothWays() throws Exception {
		alice();
		bob();
		MsnContactBase bobOnAlice = icq.findContact("22222");
		bobOnAlice.openChat();
		// The message sent from alice's chat window should arrive as the first event on alice's
		// contact in bob's account.
		bobOnAlice.chat.send("hello bob :)");
		final MsnContactBase aliceOnBob = other.findContact("11111");
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return aliceOnBob.events.size() > 0;
			}
		});
		assertEquals("hello bob :)", ((ServiceEvent) aliceOnBob.events.elementAt(0)).text);
	}

	@Test
	public void rosterEditsAreKeptByTheServer() throws Exception {
		icq = (OscarAccount) Navigator.get().accounts.elementAt(0);
		// Carol starts with only the group All, so adding one group makes exactly two.
		signIn(icq, "33333", "pw");
		Navigator.accountCommand(icq, Navigator.ADD_GROUP);
		type("Work");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return icq.groups.size() == 2;
			}
		});
		final MsnGroupBase work = (MsnGroupBase) icq.groups.elementAt(1);
		// Renames Work to Job, then adds 11111 and 22222 straight after each other; the wait only
		// checks that both contacts arrived.
		Navigator.groupCommand(work, Navigator.RENAME_GROUP);
		type("Job");
		Navigator.accountCommand(icq, Navigator.ADD_CONTACT);
		type("11111");
		Navigator.accountCommand(icq, Navigator.ADD_CONTACT);
		type("22222");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return icq.findContact("11111") != null && icq.findContact("22222") != null;
			}
		});
		final PageItem contact = (PageItem) icq.findContact("11111");
		contact.onCommand(MsnContactBase.RENAME);
		type("Ally");
		// The move prompt opens filled in with the contact's current group, All, and typing Job
		// moves the contact into the renamed group.
		contact.onCommand(MsnContactBase.MOVE);
		assertEquals("All", ((javax.microedition.lcdui.TextBox) Navigator.current()).getString());
		type("Job");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return contact.getGroup() == work;
			}
		});
		// Signing out and back in loads the roster from the server again, so the group name, alias
		// and group checked next must have been stored there.
		icq.disconnect();
		signIn(icq, "33333", "pw");
		assertEquals("Job", ((MsnGroupBase) icq.groups.elementAt(1)).name);
		final PageItem again = (PageItem) icq.findContact("11111");
		again.onCommand(MsnContactBase.RENAME);
		assertEquals("Ally", ((javax.microedition.lcdui.TextBox) Navigator.current()).getString());
		// Cancel closes the rename prompt without changing the alias.
		Navigator.get().commandAction(Navigator.get().cancel, Navigator.current());
		assertEquals("Job", again.getGroup().name);
		assertEquals("All", icq.findContact("22222").getGroup().name);
		// Removing both contacts and then the Job group should leave only All and no contacts.
		again.onCommand(MsnContactBase.REMOVE);
		icq.findContact("22222").onCommand(MsnContactBase.REMOVE);
		Navigator.groupCommand(again.getGroup(), Navigator.REMOVE_GROUP);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return icq.groups.size() == 1 && icq.items.isEmpty();
			}
		});
		// On the server, only items of type 4 or items named All may remain.
		for (OscarServer.Item item : server.user("33333").items) assertTrue(item.type == 4 || "All".equals(item.name));
	}

	@Test
	public void ownStatusNoteAndNickReachTheServerAndTheContacts() throws Exception {
		alice();
		bob();
		// STATUS_CHOICE + 2 picks the third status choice, which bob's view of alice should report
		// as away.
		Navigator.accountCommand(icq, Navigator.STATUS_CHOICE + 2);
		final PageItem aliceOnBob = (PageItem) other.findContact("11111");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return aliceOnBob.isAway();
			}
		});
		assertEquals("away", aliceOnBob.status.getCode());
		Navigator.accountCommand(icq, Navigator.NOTE);
		// The note is stored on the server together with the status, as "away at lunch".
		type("at lunch");
		Navigator.accountCommand(icq, Navigator.NICK);
		type("ally");
		// Composing in the chat to bob should make bob's view of alice show typing. The wait also
		// holds until the nick "ally" has reached the server.
		icq.findContact("22222").openChat();
		icq.findContact("22222").chat.compose();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return aliceOnBob.typing && "ally".equals(server.user("11111").nick);
			}
		});
		assertEquals("away at lunch", server.user("11111").note);
		// Cancelling the compose screen returns to the chat list, and bob should then see typing
		// stop.
		Navigator.get().commandAction(Navigator.get().cancel, Navigator.current());
		assertSame(icq.findContact("22222").chat.list, Navigator.current());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !aliceOnBob.typing;
			}
		});
		assertFalse(aliceOnBob.typing);
	}

	@Test
	public void contactInfoAndOwnProfile() throws Exception {
		alice();
		// Clearing the shared info screen first makes the count waited on come only from this
		// request.
		MsnContactBase.screen.clearItems();
		icq.findContact("22222").onCommand(MsnContactBase.INFO);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return MsnContactBase.screen.items.size() >= 4;
			}
		});
		// The second info row for 22222 holds the nick from the data file.
		assertEquals("bob", ((ListItem) MsnContactBase.screen.items.elementAt(1)).text);
		Navigator.accountCommand(icq, Navigator.SAVE_PROFILE);
		type("alicia");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "alicia".equals(server.user("11111").nick);
			}
		});
		// Saving the profile with the nick alicia must leave the first and last name on the server
		// as they were.
		assertEquals("Alice", server.user("11111").first);
		assertEquals("Smith", server.user("11111").last);
		Navigator.accountCommand(icq, Navigator.PROFILE);
		// The first row must read 11111 and not an older number, because the screen still holds
		// the rows from the INFO request above.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "11111".equals(((ListItem) MsnContactBase.screen.items.elementAt(0)).text)
						&& MsnContactBase.screen.items.size() > 1 && "alicia".equals(((ListItem) MsnContactBase.screen.items.elementAt(1)).text);
			}
		});
		assertEquals("alicia", ((ListItem) MsnContactBase.screen.items.elementAt(1)).text);
	}

	@Test
	public void searchListsTheUsersFound() throws Exception {
		alice();
		Navigator.accountCommand(icq, Navigator.SEARCH);
		type("carol");
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for a screen titled "results" and an empty running queue, so every result
				// has been added before the first one is read.
				return Navigator.current() instanceof BaseScreen && "results".equals(((BaseScreen) Navigator.current()).getTitle())
						&& icq.connection.running.isEmpty();
			}
		});
		BaseScreen results = (BaseScreen) Navigator.current();
		ListItem found = (ListItem) results.items.elementAt(0);
		// Each result row carries the number as its label and the nick as its text.
		assertEquals("33333", found.label);
		assertEquals("carol", found.text);
		results.onCommand(0, BaseScreen.BACK, 1);
		assertSame(Navigator.get(), Navigator.current());
	}

	@Test
	public void awayMessageIsAskedForAndShown() throws Exception {
		alice();
		bob();
		Navigator.accountCommand(icq, Navigator.STATUS_CHOICE + 2);
		Navigator.accountCommand(icq, Navigator.NOTE);
		type("at lunch");
		final PageItem aliceOnBob = (PageItem) other.findContact("11111");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return aliceOnBob.isAway();
			}
		});
		// PageItem.AWAY asks for alice's away message. Her reply fills awayText and awayTitle on
		// bob's view of her.
		aliceOnBob.onCommand(PageItem.AWAY);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return aliceOnBob.awayText != null && aliceOnBob.awayText.length() > 0;
			}
		});
		assertEquals("at lunch", aliceOnBob.awayText);
		assertEquals("away", aliceOnBob.awayTitle);
	}

	@Test
	public void contactsClientIsNamedFromItsCapabilities() throws Exception {
		// config.96 is set only while alice and bob sign in and is cleared in finally. With it on,
		// bob's view of alice is expected to reach client id 3, and the info screen to end with a
		// client row.
		System.setProperty("config.96", "1");
		try {
			// A new account stored as alice, not the list's first account, is signed in while the
			// property is set.
			icq = new OscarAccount();
			icq.storeName = "alice";
			signIn(icq, "11111", "secret");
			bob();
		} finally {
			System.clearProperty("config.96");
		}
		final PageItem aliceOnBob = (PageItem) other.findContact("11111");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return aliceOnBob.client.getClientId() == 3;
			}
		});
		MsnContactBase.screen.clearItems();
		aliceOnBob.onCommand(MsnContactBase.INFO);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return MsnContactBase.screen.items.size() > 0 && "client".equals(((ListItem) MsnContactBase.screen.items.lastElement()).label);
			}
		});
		assertEquals("Licq 255.255.255.255", ((ListItem) MsnContactBase.screen.items.lastElement()).text);
	}

	@Test
	public void buddyIconsAreFetchedOverHttpAndOverOscar() throws Exception {
		// A web server handed to the OSCAR server's serveIcons. The JVM's HTTP proxy points at it,
		// so icon requests over HTTP reach it.
		web.WebServer web = new web.WebServer(0);
		server.serveIcons(web);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.port()));
		// Bob's icon is the app's status image, 32 pixels wide, copied into the server's data
		// folder as 22222.png.
		java.nio.file.Files.write(new File(server.dataFolder(), "22222.png").toPath(), java.nio.file.Files.readAllBytes(new File("src/main/resources/vk-status.png").toPath()));
		alice();
		bob();
		final MsnContactBase bobOnAlice = icq.findContact("22222");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return bobOnAlice.getCustomIcon() != null;
			}
		});
		assertEquals(32, bobOnAlice.getCustomIcon().width);
		// Dropping the cached icon and sending the ICON command must fetch the icon a second time.
		bobOnAlice.customIcon = null;
		bobOnAlice.onCommand(PageItem.ICON);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return bobOnAlice.getCustomIcon() != null;
			}
		});
		assertEquals(32, bobOnAlice.getCustomIcon().width);
		web.close();
	}

	@Test
	public void accountAndContactsAreKeptAcrossARestart() throws Exception {
		alice();
		PageItem stored = (PageItem) icq.findContact("22222");
		// Arbitrary values 7, 8 and 9 show that these three fields survive a save and a reload.
		stored.altB = 7;
		stored.altC = 8;
		stored.altD = 9;
		icq.save();
		icq.disconnect();
		// A new account given the same storeName "icq" loads what save() wrote, before any network
		// use.
		OscarAccount restarted = new OscarAccount();
		restarted.storeName = "icq";
		restarted.start();
		assertEquals("11111", restarted.username);
		PageItem bob = (PageItem) restarted.findContact("22222");
		assertEquals("Bob", bob.getLabel());
		assertEquals(100, bob.id);
		assertEquals("7 8 9", bob.altB + " " + bob.altC + " " + bob.altD);
		assertEquals("Friends", bob.getGroup().name);
		assertEquals(icq.rosterVersion, restarted.rosterVersion);
		// Assigned to other so signOut disconnects it.
		other = restarted;
		// Only the phone has this name: a roster sent anew would put the server's back.
		bob.setName("Bobby");
		signIn(restarted, "11111", "secret");
		assertTrue(restarted.isOnline());
		// After sign-in, the very same PageItem stays in the roster.
		assertSame(bob, restarted.findContact("22222"));
		assertEquals("Bobby", bob.getLabel());
	}

	/** Signs in through a SOCKS stand-in in the given proxy mode, and gives the sign-in's error or null. */
	private ProtocolException signInThroughProxy(socks.SocksServer proxy, int mode, String user, String password) throws Exception {
		// Starts the proxy, sets the proxy properties and signs the list's first account in as
		// alice. The finally block turns config.83 off, disconnects and closes the proxy;
		// config.8, 9, 76, 11 and 12 stay set until the next call overwrites them.
		new Thread(proxy).start();
		System.setProperty("config.83", "1");
		System.setProperty("config.8", "127.0.0.1");
		System.setProperty("config.9", String.valueOf(proxy.port()));
		System.setProperty("config.76", String.valueOf(mode));
		System.setProperty("config.11", user);
		System.setProperty("config.12", password);
		try {
			icq = (OscarAccount) Navigator.get().accounts.elementAt(0);
			icq.lastError = null;
			signIn(icq, "11111", "secret");
			return icq.isOnline() ? null : icq.lastError;
		} finally {
			System.clearProperty("config.83");
			icq.disconnect();
			proxy.close();
		}
	}

	@Test
	public void signInThroughSocks4Socks5AndBoth() throws Exception {
		// Proxy modes 0, 1 and 2 are each tried against proxies built with true or false as the
		// last argument. With credentials, a wrong proxy password gives 118.
		assertNull(signInThroughProxy(new socks.SocksServer(0, null, null, true), 0, "", ""));
		assertNull(signInThroughProxy(new socks.SocksServer(0, null, null, false), 1, "", ""));
		assertNull(signInThroughProxy(new socks.SocksServer(0, "proxyuser", "proxypass", false), 1, "proxyuser", "proxypass"));
		assertEquals(118, signInThroughProxy(new socks.SocksServer(0, "proxyuser", "proxypass", false), 1, "proxyuser", "nope").code);
		assertNull(signInThroughProxy(new socks.SocksServer(0, null, null, true), 2, "", ""));
		// a target that the proxy can't reach: SOCKS5 is refused, then SOCKS4, and that is shown
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		// Closing the socket at once leaves a local port that nothing listens on.
		closed.close();
		System.setProperty("config.1", "127.0.0.1:" + closed.getLocalPort());
		try {
			assertEquals(118, signInThroughProxy(new socks.SocksServer(0, null, null, false), 2, "", "").code);
		} finally {
			System.setProperty("config.1", "127.0.0.1:" + server.port());
		}
	}
}
