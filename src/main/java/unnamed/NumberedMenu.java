/*
 * Menu that keeps MenuItem entries in a Vector and, when number keys are enabled in Settings, lets
 * digit keys select and activate an entry by position. Select activates the current entry, back or
 * clear closes the menu, and any other key goes to MenuScreen's own handling.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;

/** Menu which provides number-key access to its menu items 
 */
public class NumberedMenu extends MenuScreen {
	public Vector items;
	private MenuListener listener;
	private boolean numberKeys;

	static {
		MultiME.classLoaded("ml");
	}
	
	public NumberedMenu (String title, MenuListener listener) {
		super.textProvider = new TextProvider(title);
		items = new Vector();
		this.listener = listener;
		numberKeys = Settings.getInstance().numberKeysEnabled; 
	}
	
	public final MenuEntry getItem (int number) {
		return (MenuEntry) items.elementAt(number);
	}
	
	public final int getItemCount() { return items.size(); }
	
	public final void addEntry (MenuItem item) {
		// The index is the position before appending, so entries are numbered 0, 1, 2 in the order
		// they are added.
		item.index = getItemCount();
		items.addElement(item);
	}
	
	public final void addMenuItem (String title, int action, int image) {
		addEntry(new MenuItem(title, action, image, listener));
	}
	
	public final void addMenuItem (String title, int action) {
		addEntry(new MenuItem(title, action, -1, listener));
	}
	
	public void keyPressed (int key) {
		if (key == Settings.keySelect) activate();
		else if (key == Settings.keyBack || key == Settings.keyClear) {
			close();
		}
		else if (numberKeys) {
			// Digits act only when the menu has entries; key 1 maps to index 0 and key 0 to index
			// 9, so only the first ten entries are reachable.
			if (getItemCount() > 0) {
				switch(key) {
					case Canvas.KEY_NUM0: activateIndex(9); return;
					case Canvas.KEY_NUM1: activateIndex(0); return;
					case Canvas.KEY_NUM2: activateIndex(1); return;
					case Canvas.KEY_NUM3: activateIndex(2); return;
					case Canvas.KEY_NUM4: activateIndex(3); return;
					case Canvas.KEY_NUM5: activateIndex(4); return;
					case Canvas.KEY_NUM6: activateIndex(5); return;
					case Canvas.KEY_NUM7: activateIndex(6); return;
					case Canvas.KEY_NUM8: activateIndex(7); return;
					case Canvas.KEY_NUM9: activateIndex(8); return;
				}
			}
			super.keyPressed(key);
		}
		else super.keyPressed(key);
	}
	
	private void activateIndex (int number) {
		setSelectedIndex(number);
		activate();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ml");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
