/*
 * Incoming type-21, version-3 frame reached through DataPacket.parseData. Its body has the layout
 * SessionPacket writes, and the word at the request-type position becomes replyType.
 */
package unnamed;

import multime.MultiME;

public final class TypedPacket extends DataPacket
{

	static {
		MultiME.classLoaded("ec");
	}

	public int replyType;

	private TypedPacket(long timestamp, int flags, int replyType, byte[] extra, byte[] payload)
	{
		super(21, 3, flags, timestamp, extra, payload);
		this.replyType = replyType;
	}

	public final byte[] serialize()
	{
		return null;
	}

	public static Packet parseData(int seq, byte[] data) throws ProtocolException
	{
		int size = data.length;
		if (size < 22 + 2)
		{
			throw new ProtocolException(137, 0, (byte) 0);
		}
		int flags = ByteUtil.readShort(data, 4);
		long ts = ByteUtil.readInt(data, 6);
		int p = 0;
		byte[] extra = null;
		if (flags == 32768)
		{
			// p counts the extra section's length word and bytes, which shifts every later offset.
			p += 2;
			if (size < p + 22 + 2)
			{
				throw new ProtocolException(137, 1, (byte) 0);
			}
			int eLength = ByteUtil.readShort(data, 10);
			if (size < p + eLength + 22 + 2)
			{
				throw new ProtocolException(137, 2, (byte) 0);
			}
			extra = new byte[eLength];
			System.arraycopy(data, 12, extra, 0, eLength);
			p += eLength;
		}
		else
		{
			extra = Packet.emptyBytes;
		}
		// With no extra section, the inner length sits at 14, uin at 16, this word at 20 and the
		// payload at 24, hence 10 + 14 in the size below.
		int replyType = ByteUtil.readShortOrdered(data, p + 20, false);
		byte[] payload = new byte[size - 10 - 14 - p];
		System.arraycopy(data, p + 24, payload, 0, payload.length);
		return new TypedPacket(ts, flags, replyType, extra, payload);
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ec");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
