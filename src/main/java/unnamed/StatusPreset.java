package unnamed;

/** A presence status preset of the roster: its message, note, length cap and whether it is on. */
public final class StatusPreset {
	public final int id;
	public final String text, label;
	public int maxLength = 128;
	public String message = "", note = "";
	public boolean enabled = true;

	public StatusPreset(int id, String text, String label) {
		this.id = id;
		this.text = text;
		this.label = label;
	}
}
