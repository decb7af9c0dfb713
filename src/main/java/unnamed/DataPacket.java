/*
 * Builds and parses type-2 frames. Each frame is a six-byte header, a ten-byte field block (type,
 * version, marker word, timestamp), an optional length-prefixed extra section, then the payload.
 * The shorter constructors all feed the six-argument one with empty arrays. serialize lets
 * writeFields fill offsets 6 to 15, then copies the rest from offset 16. parseData reverses the
 * layout on a body that has no header.
 */
package unnamed;

import multime.MultiME;

public class DataPacket extends Packet
{

	static 
	{
		MultiME.classLoaded("ef");
	}

	public int type;

	public int version;

	public int flags;

	private long timestamp;

	protected byte[] extra;

	protected byte[] payload;

	public DataPacket(int type, int version, int flags, long timestamp, byte[] extra, byte[] payload)
	{
		this.type = type;
		this.version = version;
		this.flags = flags;
		// A timestamp of -1 stores 0. Any other value keeps only bits 16 to 30 and adds version,
		// so timestamp 0x00120005 with version 3 stores 0x00120003, and timestamp 0 stores just
		// the version.
		if (-1 == timestamp)
		{
			this.timestamp = 0;
		}
		else
		{
			this.timestamp = (timestamp & 0x7fff0000L) + version;
		}
		this.extra = extra;
		this.payload = payload;
	}

	public DataPacket(int type, int version, long timestamp, byte[] payload)
	{
		this(type, version, 0, timestamp, Packet.emptyBytes, payload);
	}

	public DataPacket(int type, int version, byte[] payload)
	{
		this(type, version, 0, 0, Packet.emptyBytes, payload);
	}

	public DataPacket(int type, int version)
	{
		this(type, version, 0, 0, Packet.emptyBytes, Packet.emptyBytes);
	}

	public DataPacket(int type, int version, long timestamp)
	{
		this(type, version, 0, timestamp, Packet.emptyBytes, Packet.emptyBytes);
	}

	public final byte[] getPayload()
	{
		return payload;
	}

	protected final void writeFields(byte[] block)
	{
		ByteUtil.writeShort(block, 0 + 4 + 2, type);
		ByteUtil.writeShort(block, 0 + 4 + 4, version);
		// This word is 32768 exactly when extra bytes follow, whatever the flags field holds.
		// parseData reads an extra section only on that exact value.
		ByteUtil.writeShort(block, 0 + 4 + 6, (extra.length > 0)
			? 32768
			: 0);
		ByteUtil.writeInt(block, 0 + 4 + 8, timestamp);
	}

	public byte[] serialize()
	{
		// Size example: a 5-byte payload with 3 extra bytes gives 10 + 5 + 2 + 3 = 20 body bytes,
		// a 26-byte block and a header size of 20.
		int p = 10 + payload.length;
		if (extra.length > 0)
		{
			p += 2 + extra.length;
		}
		byte[] block = new byte[p += 6];
		Packet.writeHeader(block, 2, p - 6);
		writeFields(block);
		int frameOffset = 16;
		if (extra.length > 0)
		{
			ByteUtil.writeShort(block, frameOffset, extra.length);
			System.arraycopy(extra, 0, block, frameOffset += 2, extra.length);
			frameOffset += extra.length;
		}
		System.arraycopy(payload, 0, block, frameOffset, payload.length);
		return block;
	}

	public static Packet parseData(int seq, byte[] data) throws ProtocolException
	{
		int size = data.length;
		if (size < 10)
		{
			throw new ProtocolException(133, 0, (byte) 0);
		}
		// These offsets are 6 lower than in serialize because data holds the body without its
		// header.
		int pt = ByteUtil.readShort(data, 0);
		int pv = ByteUtil.readShort(data, 2);
		if (21 == pt && 2 != pv && 3 == pv)
		{
			return TypedPacket.parseData(seq, data);
		}
		int flags = ByteUtil.readShort(data, 4);
		long ts = ByteUtil.readInt(data, 6);
		int p = 0;
		byte[] extra;
		if (flags == 32768)
		{
			if (size < 12)
			{
				throw new ProtocolException(133, 1, (byte) 0);
			}
			p = ByteUtil.readShort(data, 10);
			if (size < p + 12)
			{
				throw new ProtocolException(133, 2, (byte) 0);
			}
			extra = new byte[p];
			System.arraycopy(data, 12, extra, 0, p);
			p += 2;
		}
		else
		{
			extra = Packet.emptyBytes;
		}
		byte[] payload = new byte[size - 10 - p];
		System.arraycopy(data, 10 + p, payload, 0, payload.length);
		return new DataPacket(pt, pv, flags, ts, extra, payload);
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ef");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
