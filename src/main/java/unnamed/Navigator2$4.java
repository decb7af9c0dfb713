package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

public final class Navigator2$4 extends Dialog {
	private final Navigator2 navigator;

	static {
		MultiME.classLoaded("or");
	}
	
	/** query user on disconnect */
	public Navigator2$4 (Navigator2 navigator, String title, String message, FakeDisplay display, Displayable parent) {
		super(title, message, display, parent);
		this.navigator = navigator;
	}
	
	public final void onFinished () {
		navigator.disconnect();
	}

	public final void onCancel() { }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("or");
	}

	public static void staticSuperCleaningRoutine() {}

}
