/*
 * Checks rules of the OSCAR code without a server, after starting the emulator once. These rules
 * are: Packet.parse refusing malformed frames with a code and a detail, the mapping from status
 * choices to protocol values, and the choice of free item ids.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the OSCAR jobs rest on: frame checks, status mapping, item ids. */
public class OscarRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("MessengerMIDlet");
		Emulator.await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Navigator.get() != null;
			}
		});
	}

	/**
	 * Folds the exception into one number, code times 100 plus detail, so 13001 is code 130 with
	 * detail 1; -1 means the frame parsed.
	 */
	private static int parseError(byte[] header, byte[] body) {
		try {
			Packet.parse(header, body);
			return -1;
		} catch (ProtocolException e) {
			return (int) (e.code * 100 + e.detail);
		}
	}

	@Test
	public void badFramesAreRefusedWithTheirCodes() {
		// Each bad frame differs from a good one in one way: the first in its first byte (41), the
		// second in its second byte (9), and the third by declaring length 5 for a 4-byte body.
		// Each gives its own detail.
		assertEquals(13001, parseError(new byte[] { 41, 2, 0, 0, 0, 0 }, new byte[0]));
		assertEquals(13002, parseError(new byte[] { 42, 9, 0, 0, 0, 0 }, new byte[0]));
		assertEquals(13003, parseError(new byte[] { 42, 2, 0, 0, 0, 5 }, new byte[4]));
		assertEquals(13300, parseError(new byte[] { 42, 2, 0, 0, 0, 4 }, new byte[4]));
		assertEquals(13502, parseError(new byte[] { 42, 4, 0, 0, 0, 6 }, new byte[] { 0, 5, 0, 2, 'a', 'b' }));
		// A 12-byte body on the second channel parses as a DataPacket. Its first two byte pairs
		// give type 3 and version 11, six bytes follow, and the last two bytes are the payload.
		DataPacket snac = (DataPacket) Packet.parse(new byte[] { 42, 2, 0, 0, 0, 12 }, new byte[] { 0, 3, 0, 11, 0, 0, 0, 0, 0, 0, 7, 9 });
		assertEquals(3, snac.type);
		assertEquals(11, snac.version);
		assertArrayEquals(new byte[] { 7, 9 }, snac.getPayload());
		// An ItemRecord serialized and split after its first six bytes parses back to the same
		// record, with kind 2 and index 24.
		byte[] error = new ItemRecord(24, "http://x/").serialize();
		ItemRecord read = (ItemRecord) Packet.parse(java.util.Arrays.copyOf(error, 6), java.util.Arrays.copyOfRange(error, 6, error.length));
		assertEquals(2, read.getKind());
		assertEquals(24, read.getIndex());
	}

	@Test
	public void chosenStatusMapsToThePrivacyModeSent() {
		OscarAccount c = new OscarAccount();
		// These are the expected protocol statuses for status indexes 0 to 5. Afterwards,
		// pageState 6 is expected to override them with status code 0x0100 and protocol status 3.
		int[] expected = { 1, 3, 4, 5, 2, 4 };
		for (int i = 0; i < expected.length; i++) {
			c.statusIndex = i;
			assertEquals(expected[i], c.getProtocolStatus());
		}
		c.pageState.value = 6;
		assertEquals(0x0100, c.getStatusCode());
		assertEquals(3, c.getProtocolStatus());
	}

	@Test
	public void newItemIdsAreFreeAndInRange() {
		OscarAccount c = new OscarAccount();
		// Each new id must lie in 4096 to 32766 and must not clash with any of the groups added in
		// the earlier rounds, up to 200.
		for (int i = 0; i < 200; i++) {
			int id = c.nextUniqueId();
			assertTrue(id >= 4096 && id < 4096 + 28671);
			assertNull(c.findGroup(id));
			Group g = new Group(c, "g", id);
			c.groups.addElement(g);
		}
	}
}
