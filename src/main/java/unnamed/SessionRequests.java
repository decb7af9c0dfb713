package unnamed;

/** What an OSCAR account sends once signed in and when its status changes. */
public final class SessionRequests {
	public static void sendSetup(OscarAccount client) {
		PacketTask.sendFeatureList(client);
	}

	public static void sendReady(OscarAccount client) {
		PacketTask.sendHandshake(client);
	}

	/** Sends the privacy mode that goes with the status. */
	public static void sendStatus(OscarAccount client, byte mode) {
		PacketTask.sendCommand(client, mode);
		PacketTask.sendHandshake(client);
	}
}
