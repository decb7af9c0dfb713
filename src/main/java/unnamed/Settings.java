package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/** The roster's own settings, kept in the "settings" store. */
public final class Settings {
	/** Key codes of the select, back and clear keys. */
	public static int keySelect = -5, keyBack = -7, keyClear = -8;
	private static Settings instance;
	public boolean numberKeysEnabled = true;
	public boolean showAdvanced = false;

	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
			try {
				DataInputStream in = Storage.openInput("settings", 0);
				instance.numberKeysEnabled = in.readBoolean();
				instance.showAdvanced = in.readBoolean();
				in.close();
			} catch (Exception x) {
			}
		}
		return instance;
	}

	public final void save() {
		try {
			DataOutputStream out = Storage.openOutput();
			out.writeBoolean(numberKeysEnabled);
			out.writeBoolean(showAdvanced);
			Storage.commit(out, "settings", 0, true);
		} catch (Exception x) {
		}
	}
}
