package unnamed;

/** Turns the menus' title keys into the texts of the phone's language. */
public final class Localizer implements MenuListener {
	private static Localizer instance;

	public static Localizer getInstance() {
		if (instance == null) instance = new Localizer();
		return instance;
	}

	public final String getLabel(String key) {
		return Strings.localize(key);
	}
}
