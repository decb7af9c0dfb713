/*
 * Emits a header-only frame of type 5 and size 0 by rewriting one reused six-byte array, so every
 * call returns the same array.
 */
package unnamed;

import multime.MultiME;

public final class HeartbeatPacket extends Packet
{

	static 
	{
		MultiME.classLoaded("ee");
	}

	private byte[] header = new byte[6];

	public final byte[] serialize()
	{
		Packet.writeHeader(header, 5, 0);
		return header;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ee");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
