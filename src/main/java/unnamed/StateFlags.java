package unnamed;

/** A status of an account or a contact: its value, label, icon and sort priority. */
public abstract class StateFlags {
	public byte value;
	/** For an away status: its index (-1 when none), title and description. */
	public byte index = -1;
	public String title = "";
	public String description = "";

	public abstract String getCode();

	public abstract ImageFrame getIcon();

	/** Lower sorts first; 10 and more is offline. */
	public abstract int getPriority();

	public abstract void setPriority(int priority);

	public abstract boolean isVisible();
}
