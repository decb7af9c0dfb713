/*
 * Outgoing type-21, version-2 frame that wraps its payload in a TLV of type 1. The TLV holds an
 * inner block: a length word, uin as a four-byte unsigned number, request type, request id, then
 * the payload. Header, field block and extra section come from DataPacket.
 */
package unnamed;

import multime.MultiME;

public final class SessionPacket extends DataPacket
{

	static
	{
		MultiME.classLoaded("eg");
	}

	public int requestId;

	private String uin;

	private int requestType;

	private SessionPacket(long timestamp, int requestId, String uin, int requestType, byte[] extra, byte[] payload)
	{
		super(21, 2, 0, timestamp, extra, payload);
		this.requestId = requestId;
		this.uin = uin;
		this.requestType = requestType;
	}

	public SessionPacket(String uin, byte[] extra, byte[] payload)
	{
		// Timestamp 2 is stored as (2 & 0x7fff0000) + 2 = 2; the next constructor's timestamp 0
		// also stores 2.
		this(2, 2, uin, 2000, extra, payload);
	}

	public SessionPacket(String uin, int requestType, byte[] extra, byte[] payload)
	{
		this(0, -1, uin, requestType, extra, payload);
	}

	public final byte[] serialize()
	{
		// 24 bytes = ten field bytes, four TLV header bytes and ten inner bytes.
		int p = 2 * 2 + 8 + 4 + 2 * 2 + 4 + payload.length;
		if (extra.length > 0)
		{
			p += 2 + extra.length;
		}
		byte[] block = new byte[p += 6];
		Packet.writeHeader(block, 2, p - 6);
		writeFields(block);
		int offset = 16;
		if (extra.length > 0)
		{
			ByteUtil.writeShort(block, offset, extra.length);
			offset += 2;
			System.arraycopy(extra, 0, block, offset, extra.length);
			offset += extra.length;
		}
		ByteUtil.writeShort(block, offset, 1);
		ByteUtil.writeShort(block, offset + 2, 10 + payload.length);
		ByteUtil.writeShortOrdered(block, offset + 4, 8 + payload.length, false);
		// uin must be a decimal number, or Long.parseLong throws.
		ByteUtil.writeUnsignedInt(block, offset + 6, Long.parseLong(uin));
		ByteUtil.writeShortOrdered(block, offset + 10, requestType, false);
		ByteUtil.writeShortOrdered(block, offset + 12, requestId, false);
		System.arraycopy(payload, 0, block, offset + 14, payload.length);
		return block;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("eg");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
