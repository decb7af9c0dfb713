package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/** The roster's alerts, and whether they sound. */
public final class Alerts {
	public static boolean sound = true;

	/** An alert of the info type sounds; one without a type is silent. */
	public static void showAlert(String title, String text) {
		Alert alert = new Alert(title, text, null, sound ? AlertType.INFO : null);
		AppState.getInstance().navigator.display.setCurrent(alert);
	}
}
