package unnamed;

/** The sign-in progress of the account signing in, 0 to 100, shown on the contact list. */
public final class Progress {
	public static ItemRegistry account;
	public static int percent;

	public static void start(ItemRegistry registry) {
		account = registry;
		step(0);
	}

	public static void step(int value) {
		percent = value;
		Navigator.refreshList();
	}
}
