package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

/** A roster form: its fields as rows; the left soft key saves, the right one goes back. */
public class FormScreen extends MenuScreen {
	public Vector fields = new Vector();

	public FormScreen(FakeDisplay display, Displayable parent, String title) {
		this.display = display;
		this.parent = parent;
		textProvider = new TextProvider(title);
	}

	public final int getItemCount() {
		return fields.size();
	}

	public final MenuEntry getItem(int index) {
		return (MenuEntry) fields.elementAt(index);
	}

	/** The first enabled field after the one at from. */
	public final int indexOf(int from) {
		for (int i = from + 1; i < fields.size(); i++) {
			if (getItem(i).isEnabled()) return i;
		}
		return -1;
	}

	public void save() {
		close();
	}

	protected void keyPressed(int key) {
		if (key == -6) save();
		else if (key == Settings.keyBack) close();
		else super.keyPressed(key);
	}
}
