/*
 * Drives the messenger's MSN account against a local MSN server and web server, both built from a
 * temporary data file. The JVM's HTTP proxy points at the web server, so the account's web
 * requests reach it. Each test signs in through the contact list with signIn, which waits until
 * the account is online or has an error, and signOut disconnects after each test. RawMsn plays a
 * second user, whose presence changes and chat lines the account must show. The emulator and
 * servers start once and are shared by every test, so each sign-in clears lastError first.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import msn.MsnServer;
import web.WebServer;

/** The MSN account's jobs, from the messenger's contact list, against the MSN stand-ins. */
public class MsnTest {
	static WebServer web;
	static MsnServer server;
	MsnHost msn;

	@BeforeClass
	public static void startServers() throws Exception {
		// Three users, one group owned by alice, and alice's contacts: bob inside that group, and
		// carol in no group with a name holding an ampersand and a non-ASCII letter. Bob lists
		// alice as a contact, and a product line ends the file.
		File data = File.createTempFile("msn", ".txt");
		Writer w = new OutputStreamWriter(new FileOutputStream(data), "UTF-8");
		w.write("user alice@example.org secret Alice\nuser bob@example.org pass Bob\nuser carol@example.org pw Carol\n"
				+ "group alice@example.org 11111111-aaaa Friends\ncontact alice@example.org bob@example.org Bob 11 11111111-aaaa\n"
				+ "contact alice@example.org carol@example.org Carol&J\u00f6rg 11\ncontact bob@example.org alice@example.org Alice 11\n"
				+ "product YOUR_PRODUCT_ID YOUR_PRODUCT_KEY\n");
		w.close();
		web = new WebServer(0);
		server = new MsnServer(data, web);
		// Only the HTTP proxy properties are set, so plain HTTP requests go through the web server
		// on whatever port it reports.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.port()));
		Emulator.start("MessengerMIDlet");
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return Navigator.get() != null;
			}
		});
	}

	@After
	public void signOut() {
		if (msn != null) msn.disconnect();
	}

	/**
	 * Uses the list's second account, the MsnHost, so the account driven is the one the UI holds.
	 * Clearing lastError first lets the wait tell this attempt's failure from one left by an
	 * earlier test.
	 */
	MsnHost signIn(String password) throws Exception {
		msn = (MsnHost) Navigator.get().accounts.elementAt(1);
		msn.lastError = null;
		msn.username = "alice@example.org";
		msn.password = password;
		Navigator.accountCommand(msn, Navigator.CONNECT);
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return msn.isOnline() || msn.lastError != null;
			}
		});
		return msn;
	}

	static void await(Callable<Boolean> check) throws Exception {
		Emulator.await(check);
	}

	@Test
	public void signInListsGroupsContactsAndPresence() throws Exception {
		signIn("secret");
		assertNull(msn.lastError);
		assertEquals(100, Progress.percent);
		final MsnContactBase bob = msn.findContact("bob@example.org");
		assertEquals("Friends", bob.getGroup().name);
		assertNull(msn.findContact("carol@example.org").getGroup());
		assertEquals("Carol&J\u00f6rg", msn.findContact("carol@example.org").getName());
		RawMsn raw = new RawMsn("bob@example.org", "pass", web.port());
		// Pairs of status sent and label expected: BSY and AWY both show as Q2, and NLN shows as
		// X2.
		String[] states = { "BSY", "Q2", "AWY", "Q2", "NLN", "X2" };
		for (int i = 0; i < states.length; i += 2) {
			raw.status(states[i]);
			final String label = states[i + 1];
			await(new Callable<Boolean>() {
				public Boolean call() {
					return label.equals(bob.getLabel());
				}
			});
			assertEquals(label, bob.getLabel());
		}
		// a burst of presence lines is read at once, not one line a second
		for (int i = 0; i < 10; i++) raw.status("NLN");
		raw.status("AWY");
		// The extra argument 5 narrows this wait, and the label only turns to Q2 once all eleven
		// lines before it have been taken in.
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return "Q2".equals(bob.getLabel());
			}
		}, 5);
		// Closing bob's notification output ends his session. The contact is then expected to lose
		// its custom status and show W2, while alice's account stays online.
		raw.nsOut.close();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !bob.hasCustomStatus();
			}
		});
		assertEquals("W2", bob.getLabel());
		assertTrue(msn.isOnline());
		// DISCONNECT takes effect at once: the assertion after it does not wait.
		Navigator.accountCommand(msn, Navigator.DISCONNECT);
		assertFalse(msn.isOnline());
	}

	@Test
	public void wrongPasswordShowsItsError() throws Exception {
		signIn("nope");
		// A wrong password leaves the account offline with lastError code 111.
		assertEquals(111, msn.lastError.code);
	}

	@Test
	public void aDozenSignInsInOneRunEachSucceed() throws Exception {
		for (int i = 0; i < 12; i++) {
			signIn("secret");
			assertTrue(msn.isOnline());
			assertNotNull(msn.findContact("bob@example.org"));
			msn.disconnect();
		}
	}

	@Test
	public void chatBothWaysWithTypingNudgeJoinLeaveAndClose() throws Exception {
		// Bob must be online before alice signs in. nsUntil("CHG") waits for the server's answer
		// to his status change.
		RawMsn bob = new RawMsn("bob@example.org", "pass", web.port());
		bob.status("NLN");
		bob.nsUntil("CHG");
		signIn("secret");
		final MsnContactBase bobOnAlice = msn.findContact("bob@example.org");
		bobOnAlice.openChat();
		bobOnAlice.chat.send("hi bob");
		// Alice's send makes the server ring bob, and answer() joins that switchboard, so the
		// pending "hi bob" reaches him as a MSG with its payload.
		bob.answer();
		assertTrue(bob.sbUntil("MSG").endsWith("hi bob"));
		// onCommand(5) is expected to make alice leave the switchboard, which bob reads as a BYE
		// naming her.
		bobOnAlice.onCommand(5);
		assertTrue(bob.sbUntil("BYE").startsWith("BYE alice@example.org"));
		bob.call("alice@example.org");
		// A control message carrying a TypingUser header should set the contact's typing flag.
		bob.message("MIME-Version: 1.0\r\nContent-Type: text/x-msmsgscontrol\r\nTypingUser: bob@example.org", "");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return bobOnAlice.typing;
			}
		});
		assertTrue(bobOnAlice.typing);
		// The datacast with ID 1 is expected to appear as the event text /wakeup, just before the
		// plain-text message event.
		bob.message("MIME-Version: 1.0\r\nContent-Type: text/x-msnmsgr-datacast", "ID: 1\r\n\r\n");
		bob.message("MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8", "hello alice");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "hello alice".equals(last(bobOnAlice));
			}
		});
		assertEquals("hello alice", last(bobOnAlice));
		assertEquals("/wakeup", ((ServiceEvent) bobOnAlice.events.elementAt(bobOnAlice.events.size() - 2)).text);
		RawMsn carol = new RawMsn("carol@example.org", "pw", web.port());
		carol.status("NLN");
		carol.nsUntil("CHG");
		// Bob invites carol into the open switchboard. Once she answers, alice's window should get
		// an event starting with "Carol has joined", which uses the name from alice's list.
		bob.invite("carol@example.org");
		carol.answer();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return last(bobOnAlice).startsWith("Carol has joined");
			}
		});
		assertTrue(last(bobOnAlice).startsWith("Carol has joined"));
		// Dropping bob's switchboard socket must produce an event in alice's window saying he
		// closed the conversation.
		bob.sb.close();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return last(bobOnAlice).endsWith("has closed the conversation window.");
			}
		});
		assertTrue(last(bobOnAlice).endsWith("has closed the conversation window."));
	}

	@Test(timeout = 60000)
	public void aLineReadEndsWhenTheServerCloses() throws Exception {
		java.net.ServerSocket listener = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		SocketClient client = new SocketClient("127.0.0.1", listener.getLocalPort());
		client.open();
		java.net.Socket peer = listener.accept();
		peer.getOutputStream().write("VER 1".getBytes());
		peer.close();
		listener.close();
		assertNull(client.readLine());
		assertFalse(client.connected);
	}

	/**
	 * Returns the newest event's text, or an empty string when there is none, so the wait
	 * conditions never call methods on null.
	 */
	static String last(MsnContactBase contact) {
		return contact.events.isEmpty() ? "" : ((ServiceEvent) contact.events.lastElement()).text;
	}
}
