package unnamed;

/** What an OSCAR account sends once signed in and when its status changes. */
public final class SessionRequests {
	public static void sendSetup(Connection2 client) {
		dr.sendFeatureList(client);
	}

	public static void sendReady(Connection2 client) {
		dr.sendHandshake(client);
	}

	/** Sends the privacy mode that goes with the status. */
	public static void sendStatus(Connection2 client, byte mode) {
		dr.sendCommand(client, mode);
		dr.sendHandshake(client);
	}
}
