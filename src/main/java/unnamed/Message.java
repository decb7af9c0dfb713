/*
 * Makes a chat message a ServiceEvent with code 1, its user id and its text, and adds the message
 * time and whether it is outgoing.
 */
package unnamed;

/** A chat message with its time and direction. */
public class Message extends ServiceEvent {
	public final long time;
	public final boolean outgoing;

	public Message(String userId, ItemRegistry service, long time, String text, boolean outgoing) {
		super(service, 1, userId, text);
		this.time = time;
		this.outgoing = outgoing;
	}

	public final String getUserId() {
		return userId;
	}

	public final String getText() {
		return text;
	}
}
