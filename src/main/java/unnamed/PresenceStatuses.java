/*
 * Lazily created singleton holding seven status presets. The constructor reads them in a fixed
 * order from stored record "status" 0, and save writes them back field by field in Vector order,
 * which is that same order. Any read or write failure is swallowed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import multime.MultiME;

/** Stores the presence status settings
 */
public final class PresenceStatuses {
	private static PresenceStatuses instance;
	public Vector statuses = new Vector(7);

	static {
		MultiME.classLoaded("mj");
	}
	
	public static PresenceStatuses getInstance () {
		if (instance == null) instance = new PresenceStatuses();
		return instance;
	}
	
	private PresenceStatuses () {
		try {
			// If opening fails, the Vector stays empty.
			DataInputStream in = Storage.openInput("status", 0);
			loadStatus(0, "online", in);
			loadStatus(1, "chat", in);
			loadStatus(2, "away", in);
			loadStatus(3, "xa", in);
			loadStatus(4, "dnd", in);
			// The stream holds presets in call order, with id 16 before 5; reordering these calls
			// would mismatch data already saved.
			loadStatus(16, "invisible", in);
			loadStatus(5, "unavailable", in);
			in.close();
		}
		catch(Exception x) { }
	}
	
	private void loadStatus (int id, String text, DataInputStream in) {
		// The preset is added even if reading fails, keeping whatever fields were read before the
		// failure.
		StatusPreset status = new StatusPreset(id, text, Strings.localize(text));
		try {
			int max = in.readInt();
			// A stored 200 is loaded as 128.
			status.maxLength = (max > 128) ? 128: max; // capped at 128
			status.message = in.readUTF();
			status.enabled = in.readBoolean();
			status.note = in.readUTF();
		}
		catch(Exception x) { }
		statuses.addElement(status);		
	}
	
	public final void save () {
		try {
			DataOutputStream out = Storage.openOutput();
			for (int i = 0; i < statuses.size(); ++i) {
				StatusPreset status = (StatusPreset) statuses.elementAt(i);
				out.writeInt(status.maxLength);
				out.writeUTF(status.message);
				out.writeBoolean(status.enabled);
				out.writeUTF(status.note);
			}
			Storage.commit(out, "status", 0, true);
		}
		catch (Exception x) { }
	}
	
	public final StatusPreset findStatus (int id) {
		StatusPreset status = null;
		for (Enumeration e = statuses.elements(); e.hasMoreElements(); ) {
			status = (StatusPreset) e.nextElement();
			if (id == status.id) break;
		}
		return status;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("mj");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
	
}
