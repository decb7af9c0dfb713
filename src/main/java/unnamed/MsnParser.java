/*
 * Splits trimmed command lines on spaces and undoes percent-encoding. Each %XX becomes one raw
 * byte and every other character is encoded by StringCodec; the joined bytes are then decoded as
 * one string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/** Splits MSN command lines and decodes their URL-encoded names. */
public final class MsnParser {
	public static String[] split(String line) {
		return ByteUtil.split(line.trim(), ' ');
	}

	public static String decode(String text) {
		if (text == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A % with fewer than two characters after it stays literal. Non-hex digits make
			// parseInt throw NumberFormatException.
			if (c == '%' && i + 2 < text.length()) {
				out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = StringCodec.toBytes(String.valueOf(c));
				out.write(b, 0, b.length);
			}
		}
		byte[] bytes = out.toByteArray();
		return StringCodec.fromBytes(bytes);
	}
}
