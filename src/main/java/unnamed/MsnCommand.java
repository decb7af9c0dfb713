package unnamed;

import java.util.Vector;

/** A command line to an MSN server: its name, a new transaction id, and its arguments. */
public final class MsnCommand {
	private int transaction = 1;
	public String name;
	private final Vector args = new Vector();

	public final void clear() {
		name = null;
		args.removeAllElements();
	}

	public final void addArg(String arg) {
		args.addElement(arg);
	}

	/** The line without its end, for a command whose payload follows. */
	public final String build() {
		StringBuffer sb = new StringBuffer(name).append(' ').append(transaction++);
		for (int i = 0; i < args.size(); i++) sb.append(' ').append(args.elementAt(i));
		return sb.toString();
	}

	public final String toString() {
		return build() + "\r\n";
	}
}
