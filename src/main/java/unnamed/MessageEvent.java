package unnamed;

/** A message as it travels between the chat and an account; from names another sender. */
public final class MessageEvent extends Message {
	public String from;

	public MessageEvent(String userId, ItemRegistry service, long time, String text, boolean outgoing) {
		super(userId, service, time, text, outgoing);
	}

	public final MsnContactBase getContact() {
		return service.findContact(userId);
	}

	public final void setFrom(String from) {
		this.from = from;
	}
}
