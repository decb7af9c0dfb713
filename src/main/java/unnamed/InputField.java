package unnamed;

import multime.FakeDisplay;

/** A text field of a form with its own display; empty, it shows its hint. */
public class InputField extends TextField {
	private final String hint;

	public InputField(FakeDisplay display, String label, String text, String hint, int constraints) {
		super(label, text, constraints);
		this.hint = hint == null ? "" : hint;
	}

	protected String shownText() {
		if (text.length() == 0) return hint;
		return this instanceof PasswordField ? ((PasswordField) this).getMaskedText() : text;
	}
}
