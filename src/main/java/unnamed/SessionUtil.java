/*
 * Thin builders that return, without sending, the OSCAR packets PacketTask makes: a command
 * carrying the mode byte, the feature list, a text packet, a templated handshake and a status
 * packet.
 */
package unnamed;

/** The packets that end an OSCAR sign-in, once the roster is in. */
public final class SessionUtil {
	public static DataPacket buildSessionPacket(OscarAccount client, byte mode) {
		return PacketTask.buildCommand(client, mode);
	}

	public static DataPacket buildClientInfo(OscarAccount client) {
		return PacketTask.buildFeatureList(client);
	}

	public static DataPacket buildMessage(String text) {
		return PacketTask.buildTextPacket(text);
	}

	public static DataPacket buildStatusSet(OscarAccount client) {
		return PacketTask.buildTemplatedHandshake(client);
	}

	public static DataPacket buildEnd() {
		return PacketTask.buildStatus();
	}
}
