package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

public final class Navigator2$1 extends Dialog {
	private final Navigator2 navigator;

	static {
		MultiME.classLoaded("kw");
	}
	
	/** query user on delete */
	public Navigator2$1 (Navigator2 navigator, String title, String message, FakeDisplay display, Displayable parent) {
		super(title, message, display, parent);
		
		this.navigator = navigator; 
  	}

	public final void onFinished () {
		navigator.deleteContact(navigator.currentContact());
	}

	public final void onCancel() { }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("kw");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
