package unnamed;

/** The phone maker, read from microedition.platform; 0 when it is not one of the known makers. */
public final class Platform {
	private static final String[] makers = { "", "Nokia", "SonyEricsson", "SIE", "MOT", "Samsung", "LG" };
	private static Platform current;
	public final int platformId;

	private Platform(String name) {
		int id = 0;
		for (int i = 1; i < makers.length; i++) {
			if (name != null && name.startsWith(makers[i])) id = i;
		}
		platformId = id;
	}

	public static Platform current() {
		if (current == null) current = new Platform(System.getProperty("microedition.platform"));
		return current;
	}
}
