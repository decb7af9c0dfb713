package unnamed;

import java.util.Vector;

/**
 * A request with numbered text fields: a user search that collects profiles, or a request from
 * another user (its sender and message cookie) that may carry a buddy icon id in field 0.
 */
public class Request {
	public final OscarAccount connection;
	public final String name;
	public byte[] cookie = new byte[8];
	private final String[] fields;
	public IconTarget target;
	public final Vector results = new Vector();
	public boolean completed;

	public Request(OscarAccount connection, String name, String[] fields) {
		this.connection = connection;
		this.name = name;
		this.fields = fields;
	}

	public final String getField(int index) {
		return index < fields.length ? fields[index] : null;
	}

	/** The buddy icon this request names; it belongs to the sender. */
	public final void attach(IconTarget target) {
		this.target = target;
		target.id = name;
	}

	public final void setProfile(IconTarget profile) {
		results.addElement(profile);
	}

	/** Fetches the attached icon, or shows what the search found. */
	public void complete() {
		if (completed) return;
		completed = true;
		if (target != null) {
			connection.fetchBuddyIcon(target);
		} else {
			Navigator.showResults(this);
		}
	}

	public final void release() {
		results.removeAllElements();
		target = null;
	}
}
