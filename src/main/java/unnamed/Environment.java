package unnamed;

/** The messenger's state as a whole: the accounts' stores and the screen that shows them. */
public final class Environment {
	/** Keeps every account in its store. */
	public static void save() {
		Navigator navigator = Navigator.get();
		for (int i = 0; navigator != null && i < navigator.accounts.size(); i++) {
			((ItemRegistry) navigator.accounts.elementAt(i)).save();
		}
	}

	/** Shows the accounts as they are now. */
	public static void update() {
		Navigator.refreshList();
	}
}
