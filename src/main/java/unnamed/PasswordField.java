/*
 * InputField created with the PASSWORD constraint; getMaskedText returns one asterisk per
 * character of the text, or an empty string when the text is null.
 */
package unnamed;

import multime.FakeDisplay;
import multime.MultiME;

public final class PasswordField extends InputField {

	static {
		MultiME.classLoaded("ms");
	}
	
	public PasswordField (FakeDisplay display, String label, String text) {
		super(display, label, text, null, javax.microedition.lcdui.TextField.PASSWORD);
		
	}
	
	/** @return asterisks to mask password data */
	public final String getMaskedText () {
		if (getText() == null) return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getText().length(); ++i) {
			sb.append("*");
		}
		return sb.toString();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ms");
	}

	public static void staticSuperCleaningRoutine() {}

}
