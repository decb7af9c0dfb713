package unnamed;

/** The title that a menu screen shows. */
public final class TextProvider {
	public String text;

	public TextProvider(String text) {
		this.text = text;
	}
}
