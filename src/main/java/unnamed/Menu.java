package unnamed;

import java.util.Vector;

/** A list of commands for its owner, a contact, an account or a group; each command appears once. */
public final class Menu extends BaseScreen {
	public Object owner;
	private final Vector commands = new Vector();

	public Menu() {
		super("menu");
	}

	public final void clear() {
		clearItems();
		commands.removeAllElements();
	}

	public final void add(String key, ImageFrame icon, int command) {
		Integer c = new Integer(command);
		if (commands.contains(c)) return;
		commands.addElement(c);
		addItem(null, icon, Strings.localize(key));
	}

	protected final void onCommand(int id, int cid, int action) {
		if (cid == SELECT && id < commands.size()) {
			Navigator.promptTitle = ((ListItem) items.elementAt(id)).text;
			goBack();
			command(((Integer) commands.elementAt(id)).intValue());
		} else if (cid == BACK || cid == CLEAR) {
			goBack();
		}
	}

	/** Hands the command to the owner. */
	final void command(int command) {
		if (owner instanceof MsnContactBase) {
			((MsnContactBase) owner).onCommand(command);
		} else if (owner instanceof ItemRegistry) {
			Navigator.accountCommand((ItemRegistry) owner, command);
		} else if (owner instanceof MsnGroupBase) {
			Navigator.groupCommand((MsnGroupBase) owner, command);
		}
	}
}
