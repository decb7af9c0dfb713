package unnamed;

/** Announces what an account starts doing: the note under the contact list names it. */
public final class Events {
	public static void post(String key, Object source) {
		Navigator.show(null, key);
	}
}
