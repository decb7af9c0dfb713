package unnamed;

/** The roster's colours by number: 0 text, 2 background, 35 focus, 44 borders. */
public final class Palette {
	private static final int[] colors = new int[64];

	static {
		colors[2] = 0xFFFFFF;
		colors[35] = 0x3366CC;
		colors[44] = 0x888888;
	}

	public static int get(int index) {
		return colors[index];
	}
}
