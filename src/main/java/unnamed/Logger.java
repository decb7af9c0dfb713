package unnamed;

import multime.MultiME;

/** Notes what a contact did, in its conversation and on the console. */
public final class Logger {
	public static void log(ItemRegistry account, String contactId, String key) {
		MultiME.out.println(contactId + ": " + Strings.localize(key));
		account.post(new ConnectionEvent(account, 9, contactId, Strings.localize(key)));
	}
}
