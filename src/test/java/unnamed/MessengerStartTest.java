/*
 * Starts the messenger in the emulator and waits until its contact list exists and is the screen
 * shown. It then checks that the list holds three accounts of fixed types in a fixed order. It
 * also checks that selecting the first account opens a menu owned by that account, and that BACK
 * on that menu returns to the list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class MessengerStartTest {
	@Test
	public void contactListShowsTheThreeAccounts() throws Exception {
		Emulator.start("MessengerMIDlet");
		// The wait needs both conditions, so the SELECT below cannot act on the list before it has
		// become the current screen.
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return Navigator.get() != null && Navigator.current() == Navigator.get();
			}
		});
		Navigator list = Navigator.get();
		assertEquals(3, list.accounts.size());
		assertTrue(list.accounts.elementAt(0) instanceof OscarAccount);
		assertTrue(list.accounts.elementAt(1) instanceof MsnHost);
		assertTrue(list.accounts.elementAt(2) instanceof VkService);
		assertTrue(list.getColumnCount() >= 3);
		assertNotNull(((ItemRegistry) list.accounts.elementAt(2)).getStatusIcon());
		list.onCommand(0, BaseScreen.SELECT, 1);
		assertSame(list.accounts.elementAt(0), ((Menu) Navigator.current()).owner);
		((Menu) Navigator.current()).onCommand(0, BaseScreen.BACK, 1);
		assertSame(list, Navigator.current());
	}
}
