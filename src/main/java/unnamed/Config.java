/*
 * Serves numbered settings as strings, ints or flags. getString looks first at the config.N system
 * property, then at a table read once from the properties resource. The int and flag forms both
 * derive from that string.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import multime.MultiME;

/**
 * Numbered settings, read from /config.properties ("number=value" lines). A system property
 * "config.number" takes the place of the file's value.
 */
public final class Config {
	private static Hashtable values;

	/**
	 * Builds the table on the first call only; synchronized so that concurrent first calls read
	 * the resource once. If reading fails, whatever keys were parsed so far remain, and there is
	 * no retry.
	 */
	private static synchronized Hashtable values() {
		if (values == null) {
			values = new Hashtable();
			try {
				InputStream in = MultiME.getResourceAsStream(Config.class, "/config.properties", "Config");
				StringBuffer text = new StringBuffer();
				for (int c; (c = in.read()) != -1; ) text.append((char) c);
				in.close();
				String[] lines = ByteUtil.split(StringCodec.normalize(text.toString()), '\n');
				for (int i = 0; i < lines.length; i++) {
					int eq = lines[i].indexOf('=');
					// Requiring eq > 0 skips lines with no '=' and lines with an empty key; a
					// repeated key keeps its last value.
					if (eq > 0 && !lines[i].startsWith("#")) {
						values.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	public static String getString(int number) {
		String key = String.valueOf(number);
		String value = System.getProperty("config." + key);
		if (value == null) value = (String) values().get(key);
		// A setting that appears nowhere comes back as "" rather than null.
		return value == null ? "" : value;
	}

	public static int getInt(int number) {
		// A missing setting reaches parseIntOr as "", with 0 as the fallback argument.
		return ByteUtil.parseIntOr(getString(number), 0);
	}

	public static boolean isEnabled(int number) {
		return getInt(number) != 0;
	}
}
