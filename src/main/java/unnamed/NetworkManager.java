package unnamed;

/** Whether the roster is signed in, and since when. */
public final class NetworkManager {
	public boolean connected;

	public final void connect() {
		connected = true;
		AppState.getInstance().sessionStart = System.currentTimeMillis();
	}

	public final void disconnect() {
		connected = false;
	}
}
