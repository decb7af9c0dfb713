package unnamed;

/** A piece of a line: text in one font and style, or a picture such as a smiley. */
public final class TextRun {
	public String text;
	public byte style, fontIndex;
	public ImageFrame image;
	public int width, height;

	public TextRun(String text, byte style, byte fontIndex) {
		this.text = text;
		this.style = style;
		this.fontIndex = fontIndex;
	}

	public TextRun(ImageFrame image, String text, int width, int height) {
		this.image = image;
		this.text = text;
		this.width = width;
		this.height = height;
	}
}
