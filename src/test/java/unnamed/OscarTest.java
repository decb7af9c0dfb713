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
	Connection2 icq, other;

	@BeforeClass
	public static void startServer() throws Exception {
		File data = File.createTempFile("oscar", ".txt");
		FileWriter w = new FileWriter(data);
		w.write("user 11111 secret alice Alice Smith alice@example.org\nitem 11111 1 1 0 Friends\nitem 11111 0 1 100 22222 Bob\n"
				+ "user 22222 pass bob Bob Jones bob@example.org\nitem 22222 1 2 0 Mates\nitem 22222 0 2 200 11111\n");
		w.close();
		server = new OscarServer(0, data);
		new Thread(server).start();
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
		System.clearProperty("config.144");
		if (icq != null) icq.disconnect();
		if (other != null) other.disconnect();
	}

	static void signIn(final Connection2 account, String user, String password) throws Exception {
		account.username = user;
		account.password = password;
		Navigator.accountCommand(account, Navigator.CONNECT);
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return account.isOnline() || account.lastError != null;
			}
		});
	}

	Connection2 alice() throws Exception {
		icq = (Connection2) Navigator.get().accounts.elementAt(0);
		icq.lastError = null;
		signIn(icq, "11111", "secret");
		assertTrue(icq.isOnline());
		return icq;
	}

	Connection2 bob() throws Exception {
		other = new Connection2();
		other.storeName = "bob";
		signIn(other, "22222", "pass");
		assertTrue(other.isOnline());
		return other;
	}

	@Test
	public void signInOnThePlainPathReceivesTheRoster() throws Exception {
		alice();
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return Progress.percent == 100;
			}
		});
		assertEquals(100, Progress.percent);
		assertEquals("Friends", ((MsnGroupBase) icq.groups.elementAt(0)).name);
		PageItem bob = (PageItem) icq.findContact("22222");
		assertEquals("Bob", bob.getLabel());
		assertSame(icq.groups.elementAt(0), bob.getGroup());
	}

	@Test
	public void signInOnTheChallengePath() throws Exception {
		System.setProperty("config.144", "1");
		alice();
		assertNotNull(icq.findContact("22222"));
	}

	@Test
	public void signInErrorsAreShown() throws Exception {
		icq = (Connection2) Navigator.get().accounts.elementAt(0);
		icq.lastError = null;
		signIn(icq, "11111", "wrong");
		assertEquals(111, icq.lastError.code);
		icq.lastError = null;
		signIn(icq, "11111", "");
		assertEquals(117, icq.lastError.code);
	}

	@Test
	public void messagesGoBothWays() throws Exception {
		alice();
		bob();
		MsnContactBase bobOnAlice = icq.findContact("22222");
		bobOnAlice.openChat();
		bobOnAlice.chat.send("hello bob :)");
		final MsnContactBase aliceOnBob = other.findContact("11111");
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return aliceOnBob.events.size() > 0;
			}
		});
		assertEquals("hello bob :)", ((ServiceEvent) aliceOnBob.events.elementAt(0)).text);
	}
}
