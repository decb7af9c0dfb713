package unnamed;

/** The client a user runs: its index in the client table, and its version when known. */
public final class DataBuffer {
	public int clientId;
	public String version;

	public final void put(int clientId, String version) {
		this.clientId = clientId;
		this.version = version;
	}

	public final int getClientId() {
		return clientId;
	}
}
