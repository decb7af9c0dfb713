package unnamed;

/** Fills a chat that opens: the contact's status text first, then the conversation so far. */
public final class ChatLoader extends Thread {
	private final ChatScreen screen;
	private final String statusText;

	public ChatLoader(ChatScreen screen, String statusText) {
		this.screen = screen;
		this.statusText = statusText;
	}

	public final void run() {
		if (!StringCodec.isBlank(statusText)) screen.list.addMessage(null, statusText);
		screen.load();
	}
}
