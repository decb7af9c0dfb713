package unnamed;

/** A notice in a conversation, such as a contact joining or leaving it (type 9). */
public final class ConnectionEvent extends ServiceEvent {
	public ConnectionEvent(ItemRegistry service, int type, String userId, String text) {
		super(service, type, userId, text);
	}
}
