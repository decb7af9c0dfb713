/*
 * Runs the messenger's VK account against a local VkServer. The class setup writes a temporary
 * user file, starts a WebServer on a free port and points the JVM's HTTP proxy at it so the
 * MIDlet's requests reach that server, then starts the MIDlet. Each test signs the third account
 * in through signIn, which waits until the friend list is complete or an error is set, and signOut
 * disconnects it afterwards. Some tests reach further, posting as another user with HttpClient or
 * reading the server's inbox.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import vk.VkServer;
import web.WebServer;

/** The VK account's jobs, from the messenger's contact list, against the userapi stand-in. */
public class VkTest {
	static WebServer web;
	static VkServer server;
	VkService vk;

	@BeforeClass
	public static void startServer() throws Exception {
		File data = File.createTempFile("vkusers", ".txt");
		FileWriter w = new FileWriter(data);
		// The friend lines make ids 2 and 3 the friends that findContact looks up after alice
		// signs in; bob is listed online and carol offline, as the first test expects.
		w.write("user alice@example.org secret 1 Alice 1\nuser bob@example.org pass 2 Bob 1 busy\nuser carol@example.org pw 3 Carol 0\n"
				+ "friend 1 2\nfriend 1 3\nphoto 2 vk-test-1.png\nphoto 2 vk-test-2.png\n");
		w.close();
		// The photo lines name files next to the data file, so two resource images are copied
		// there under those names; two photos give the album its "1/2" and "2/2" titles.
		Files.copy(new File("src/main/resources/vk-status.png").toPath(), new File(data.getParentFile(), "vk-test-1.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File("src/main/resources/msn-status.png").toPath(), new File(data.getParentFile(), "vk-test-2.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the server pick a free port, which port() reports for the proxy setting
		// below.
		web = new WebServer(0);
		server = new VkServer(data, web);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.port()));
		Emulator.start("MessengerMIDlet");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Navigator.get() != null;
			}
		});
	}

	@After
	public void signOut() {
		if (vk != null) vk.disconnect();
	}

	static void await(Callable<Boolean> check) throws Exception {
		Emulator.await(check);
	}

	VkService signIn(String password) throws Exception {
		vk = (VkService) Navigator.get().accounts.elementAt(2);
		// Cleared first because the wait below also ends on any error, and one left from an
		// earlier test would end it at once.
		vk.lastError = null;
		vk.username = "alice@example.org";
		vk.password = password;
		Navigator.accountCommand(vk, Navigator.CONNECT);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !vk.items.isEmpty() && Progress.percent == 100 || vk.lastError != null;
			}
		});
		return vk;
	}

	@Test
	public void signInListsFriendsAndShowsOneComingOnline() throws Exception {
		signIn("secret");
		assertNull(vk.lastError);
		assertTrue(vk.findContact("2").isOnline());
		final MsnContactBase carol = vk.findContact("3");
		assertFalse(carol.isOnline());
		assertEquals("General", carol.getGroup().name);
		server.setOnline("3", true);
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return carol.isOnline();
			}
		}, 300);
		assertTrue(carol.isOnline());
		Navigator.accountCommand(vk, Navigator.DISCONNECT);
		assertFalse(vk.isOnline());
		assertTrue(vk.items.isEmpty());
	}

	@Test
	public void listEditsShowAndStoredFriendsAreListedAfterARestart() throws Exception {
		signIn("secret");
		Navigator.accountCommand(vk, Navigator.ADD_GROUP);
		OscarTest.type("Work");
		vk.findContact("3").onCommand(MsnContactBase.RENAME);
		OscarTest.type("Caro");
		assertEquals("Work", ((MsnGroupBase) vk.groups.lastElement()).name);
		assertEquals("Caro", vk.findContact("3").getName());
		vk.save();
		// A second service with the same storeName starts from what save stored; its wait also
		// checks that Progress belongs to it, since vk may have left Progress at 100. The finally
		// block disconnects it because signOut only covers vk.
		final VkService restarted = new VkService();
		restarted.storeName = "vk";
		restarted.start();
		restarted.username = "alice@example.org";
		restarted.password = "secret";
		Navigator.accountCommand(restarted, Navigator.CONNECT);
		try {
			await(new Callable<Boolean>() {
				public Boolean call() {
					return restarted.isOnline() && Progress.account == restarted && Progress.percent == 100;
				}
			});
			assertEquals("Caro", restarted.findContact("3").getName());
			assertTrue(restarted.findContact("2").isOnline());
		} finally {
			restarted.disconnect();
		}
	}

	@Test
	public void wrongPasswordShowsItsError() throws Exception {
		signIn("nope");
		assertEquals(111, vk.lastError.code);
	}

	@Test
	public void messagesArriveAndAreSent() throws Exception {
		signIn("secret");
		HttpClient bob = new HttpClient();
		// Bob signs in through a separate HttpClient and posts to id 1, Alice; the message is
		// URL-encoded, and the event on Alice's side must carry it decoded as "hi <alice>".
		bob.fetch("http://login.userapi.com/auth?login=force&site=1", "email=bob%40example.org&pass=pass");
		bob.fetch("http://userapi.com/data?act=add_message&id=1&ts=1700000000&message=hi%20%3Calice%3E");
		final MsnContactBase bobOnAlice = vk.findContact("2");
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return !bobOnAlice.events.isEmpty();
			}
		}, 100);
		assertEquals("hi <alice>", ((ServiceEvent) bobOnAlice.events.elementAt(0)).text);
		bobOnAlice.openChat();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Navigator.current() instanceof ChatList;
			}
		});
		bobOnAlice.chat.send("hello bob");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !server.inbox.get("2").isEmpty();
			}
		});
		// Index 2 of the inbox entry is the text the server received.
		assertEquals("hello bob", server.inbox.get("2").get(0)[2]);
		assertTrue(vk.isOnline());
	}

	@Test
	public void photoAlbumOpensAndWraps() throws Exception {
		signIn("secret");
		vk.findContact("2").onCommand(5000);
		final PhotoScreen album = (PhotoScreen) Navigator.current();
		awaitTitle(album, "Photos 1/2");
		// the key returns while the photo loads: the loader waits here for the traffic counter
		synchronized (TrafficCounter.getInstance()) {
			album.keyPressed(album.getKeyCode(Canvas.RIGHT));
			assertEquals("Photos 1/2", album.getTitle());
		}
		// Once the lock is released the load finishes; RIGHT from 2/2 wraps to 1/2 and LEFT from
		// 1/2 wraps back to 2/2.
		awaitTitle(album, "Photos 2/2");
		album.keyPressed(album.getKeyCode(Canvas.RIGHT));
		awaitTitle(album, "Photos 1/2");
		album.keyPressed(album.getKeyCode(Canvas.LEFT));
		awaitTitle(album, "Photos 2/2");
		album.keyPressed(-7);
		assertSame(Navigator.get(), Navigator.current());
	}

	@Test
	public void jsonReadsTrueFalseAndNullInPlace() {
		JsonParser parser = new JsonParser();
		parser.data = "{\"a\":true,\"b\":[false,null,\"x\"]}".getBytes();
		// readValue starts from the first character; true and false come back as strings, null as
		// an empty string, and an array as a List.
		java.util.Hashtable read = (java.util.Hashtable) parser.readValue(parser.nextChar());
		assertEquals("true", read.get("a"));
		assertEquals(java.util.Arrays.asList("false", "", "x"), read.get("b"));
	}

	static void awaitTitle(final PhotoScreen album, final String title) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(album.getTitle());
			}
		});
	}

	@Test
	public void contactInfoShowsIdAndStatus() throws Exception {
		signIn("secret");
		vk.findContact("2").buildScreen();
		ListItem id = (ListItem) MsnContactBase.screen.items.elementAt(0);
		assertEquals("ID", id.label);
		assertEquals("2", id.text);
		assertEquals("X2", ((ListItem) MsnContactBase.screen.items.elementAt(1)).text);
		assertSame(MsnContactBase.screen, Navigator.current());
	}
}
