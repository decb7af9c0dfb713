package unnamed;

/** The packets that end an OSCAR sign-in, once the roster is in. */
public final class SessionUtil {
	public static DataPacket buildSessionPacket(Connection2 client, byte mode) {
		return dr.buildCommand(client, mode);
	}

	public static DataPacket buildClientInfo(Connection2 client) {
		return dr.buildFeatureList(client);
	}

	public static DataPacket buildMessage(String text) {
		return dr.buildTextPacket(text);
	}

	public static DataPacket buildStatusSet(Connection2 client) {
		return dr.buildTemplatedHandshake(client);
	}

	public static DataPacket buildEnd() {
		return dr.buildStatus();
	}
}
