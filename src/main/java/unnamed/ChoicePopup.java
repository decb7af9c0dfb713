/*
 * Shows the field's choices in an implicit list at construction, with the field's current choice
 * preselected. Choosing an entry sets the field; any command returns to the screen that was
 * current when the popup opened.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;

/** The drop-down of an option field: picking a value sets it and goes back. */
public final class ChoicePopup implements CommandListener {
	private final FakeDisplay display;
	private final OptionField field;
	private final Displayable parent;
	public final List list;

	public ChoicePopup(FakeDisplay display, Vector items, OptionField field) {
		this.display = display;
		this.field = field;
		// Read before the list is shown, so it is the screen to return to and not the list itself.
		this.parent = display.getCurrent();
		list = new List("", Choice.IMPLICIT);
		for (int i = 0; i < items.size(); i++) list.append((String) items.elementAt(i), null);
		list.setSelectedIndex(field.selectedIndex, true);
		list.setCommandListener(this);
		display.setCurrent(list);
	}

	public final void commandAction(Command c, Displayable d) {
		// Only the list's select command changes the field, and any other command just returns.
		if (c == List.SELECT_COMMAND) field.setSelected(list.getSelectedIndex());
		display.setCurrent(parent);
	}
}
