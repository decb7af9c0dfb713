package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

public final class Navigator2$3 extends Dialog {
	private final Navigator2 navigator;

	static {
		MultiME.classLoaded("mv");
	}
	
	/** query user on clear */
	public Navigator2$3 (Navigator2 navigator, String title, String message, FakeDisplay display, Displayable parent) {
		super(title, message, display, parent);
		this.navigator = navigator;
	}

	public final void onFinished () {
		navigator.clearAll();
	}

	public final void onCancel() { }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("mv");
	}

	public static void staticSuperCleaningRoutine() {}

}
