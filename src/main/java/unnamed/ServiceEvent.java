package unnamed;

/** Something an account reports about a contact: a notice, or a message. */
public class ServiceEvent {
	public final ItemRegistry service;
	public final int type;
	public final String userId;
	public String text;

	public ServiceEvent(ItemRegistry service, int type, String userId, String text) {
		this.service = service;
		this.type = type;
		this.userId = userId;
		this.text = text;
	}
}
