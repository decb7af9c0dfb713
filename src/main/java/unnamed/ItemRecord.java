/*
 * Holds one type-4 record in one of three kinds, chosen by which fields are set: a named record
 * with name, value and data, an indexed record with index and key, or an empty one. getKind
 * decides the kind. serialize writes a six-byte header, then one TLV per field (two-byte type,
 * two-byte length, value) for that kind.
 */
package unnamed;

import multime.MultiME;

public final class ItemRecord extends Packet
{

	static
	{
		MultiME.classLoaded("eb");
	}

	private String name;

	public String value;

	public byte[] data;

	private int index;

	private String key;

	public ItemRecord(String name, String value, byte[] data)
	{
		this.name = name;
		this.value = value;
		// Copies data so later changes to the caller's array do not reach the record; a null array
		// throws here.
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
		index = -1;
		key = null;
	}

	public ItemRecord(int index, String key)
	{
		this.name = null;
		this.value = null;
		this.data = null;
		this.index = index;
		this.key = key;
	}

	public ItemRecord()
	{
		this((byte) 0);
	}

	/**
	 * The byte argument is not used; this builds the empty kind.
	 */
	public ItemRecord(byte i)
	{
		this.name = null;
		this.value = null;
		this.data = null;
		index = -1;
		key = null;
	}

	public final int getKind()
	{
		if (name != null)
		{
			return 1;
		}
		// A record built with a negative index counts as the empty kind, and getIndex then returns
		// -1.
		if (index >= 0)
		{
			return 2;
		}
		return 3;
	}

	public final int getIndex()
	{
		if (getKind() == 2)
		{
			return index;
		}
		return -1;
	}

	public final byte[] serialize()
	{
		int p = 0;
		if (getKind() == 1)
		{
			p += (4 + name.length()) + (4 + value.length()) + (4 + data.length);
		}
		else if (getKind() == 2)
		{
			// The key TLV plus a six-byte index TLV made of type 8, length 2, then the index as a
			// short.
			p += 6 + (4 + key.length());
		}
		byte[] frame = new byte[p += 6];
		Packet.writeHeader(frame, 4, p - 6);
		if (getKind() == 1)
		{
			int offset = 6;
			ByteUtil.writeShort(frame, offset, 1);
			ByteUtil.writeShort(frame, offset + 2, name.length());
			byte[] bytes = StringCodec.toBytes(name);
			System.arraycopy(bytes, 0, frame, offset + 4, bytes.length);
			offset += 4 + bytes.length;
			ByteUtil.writeShort(frame, offset, 5);
			ByteUtil.writeShort(frame, offset + 2, value.length());
			bytes = StringCodec.toBytes(value);
			System.arraycopy(bytes, 0, frame, offset + 4, bytes.length);
			offset += 4 + bytes.length;
			ByteUtil.writeShort(frame, offset, 6);
			ByteUtil.writeShort(frame, offset + 2, data.length);
			System.arraycopy(data, 0, frame, offset + 4, data.length);
		}
		else if (getKind() == 2)
		{
			int offset = 6;
			ByteUtil.writeShort(frame, offset, 4);
			byte[] bytes = StringCodec.toBytes(key);
			ByteUtil.writeShort(frame, offset + 2, bytes.length);
			System.arraycopy(bytes, 0, frame, offset + 4, bytes.length);
			offset += 4 + bytes.length;
			ByteUtil.writeShort(frame, offset, 8);
			ByteUtil.writeShort(frame, offset + 2, 2);
			ByteUtil.writeShort(frame, offset + 4, index);
		}
		return frame;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("eb");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
