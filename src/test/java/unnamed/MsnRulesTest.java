package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The MSN lines the session rests on: commands with transaction ids, splitting, names. */
public class MsnRulesTest {
	@Test
	public void commandsCarryATransactionIdAndEndTheirLineUnlessAPayloadFollows() {
		MsnCommand c = new MsnCommand();
		c.name = "CAL";
		c.addArg("bob@example.org");
		String line = c.toString();
		assertTrue(line.matches("CAL \\d+ bob@example\\.org\r\n"));
		c.clear();
		c.name = "QRY";
		c.addArg("ID");
		assertTrue(c.build().matches("QRY \\d+ ID"));
		assertFalse(c.build().equals(c.build()));
	}

	@Test
	public void namesAreSplitAndDecoded() {
		String[] parts = MsnParser.split("LST N=bob@example.org F=Bob%20J%C3%B6rg C=abc 11 ");
		assertEquals(5, parts.length);
		assertEquals("Bob Jörg", MsnParser.decode(parts[2].substring(2)));
		assertNull(MsnParser.decode(null));
		assertEquals("100%", MsnParser.decode("100%"));
	}
}
