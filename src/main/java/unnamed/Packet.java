/*
 * Base of all frame types. writeHeader stamps the six-byte header (marker 42, type, sequence, body
 * size), and parse checks such a header and builds the matching record from the body. The sequence
 * counter is static and shared by every subclass, so each serialize call consumes one number.
 * Types 3 and 5 pass the header checks but parse returns null for them.
 */
package unnamed;

import multime.MultiME;

public abstract class Packet
{

	static
	{
		MultiME.classLoaded("ed");
	}

	private static int sequence = ByteUtil.randomInt() % 32768;

	protected static byte[] emptyBytes = new byte[0];

	protected Packet()
	{
	}

	protected static void writeHeader(byte[] buffer, int type, int size)
	{
		ByteUtil.writeByte(buffer, 0, 42);
		ByteUtil.writeByte(buffer, 1, type);
		// Incrementing before masking keeps the sequence in 0 to 32767, so 32767 wraps to 0.
		sequence = ++sequence & 32767;
		ByteUtil.writeShort(buffer, 2, sequence);
		ByteUtil.writeShort(buffer, 4, size);
	}

	public abstract byte[] serialize();

	/**
	 * data is the header and payload is the body; the header's size word must equal the body
	 * length exactly.
	 */
	public static Packet parse(byte[] data, byte[] payload)
	{
		try
		{
			if (data.length < 2 + 2 + 2)
			{
				throw new ProtocolException(130, 0, (byte) 0);
			}
			if (ByteUtil.readByte(data, 0) != 42)
			{
				throw new ProtocolException(130, 1, (byte) 0);
			}
			int packetType = ByteUtil.readByte(data, 1);
			if (packetType <= 0 || packetType > 5)
			{
				throw new ProtocolException(130, 2, (byte) 0);
			}
			int packetSize = ByteUtil.readShort(data, 4);
			if (payload.length != packetSize)
			{
				throw new ProtocolException(130, 3, (byte) 0);
			}
			int sequence = ByteUtil.readShort(data, 2);
			Packet packet = null;
			int p;

			switch (packetType)
			{
			case 1:
			{
				// A type-1 body must start with the int 1, followed by TLVs (two-byte type,
				// two-byte length, value) up to its end.
				if (payload.length >= 4 && ByteUtil.readInt(payload, 0) == 1)
				{
					String user = null;
					String password = null;
					String clientName = null;
					byte[] cookie = null;
					byte[] clientId = null;
					p = 4;
					while (p < payload.length)
					{
						byte[] value = ByteUtil.readTlvValue(payload, p);
						if (value == null)
						{
							throw new ProtocolException(132, 1, (byte) 0);
						}
						int type = ByteUtil.readShort(payload, p);
						// Each TLV takes 4 header bytes plus its value.
						p += 4 + value.length;
						switch (type)
						{
						case 1:
						{
							user = StringCodec.fromBytes(value);
							break;
						}
						case 2:
						{
							password = StringCodec.fromBytes(ByteUtil.decodeBytes(value));
							break;
						}
						case 3:
						{
							clientName = StringCodec.fromBytes(value);
							break;
						}
						case 6:
						{
							cookie = value;
							break;
						}
						// Types 14 and 15 are decoded and then dropped.
						case 14:
						{
							StringCodec.fromBytes(value);
							break;
						}
						case 15:
						{
							StringCodec.fromBytes(value);
							break;
						}
						case 22:
						{
							clientId = value;
						}
						}
					}
					// Only three combinations are accepted: no fields, a cookie alone, or user,
					// password, client name and client id together without a cookie. Any other mix
					// throws.
					if (cookie == null && user == null && password == null && clientName == null
						&& clientId == null)
					{
						packet = new ProfileRecord((byte) 0);
					}
					else if (cookie != null && user == null && password == null && clientName == null
						&& clientId == null)
					{
						packet = new ProfileRecord(cookie, (byte) 0);
					}
					else if (cookie == null && user != null && password != null && clientName != null
						&& clientId != null)
					{
						packet = new ProfileRecord(user, password, (byte) 0);
					}
					else
					{
						throw new ProtocolException(132, 3, (byte) 0);
					}
				}
				else
				{
					throw new ProtocolException(132, 0, (byte) 0);
				}
				break;
			}
			case 2:
			{
				packet = DataPacket.parseData(sequence, payload);
				break;
			}
			case 4:
			{
				String name = null;
				String value = null;
				String key = null;
				byte[] cookie = null;
				int index = -1;
				p = 0;
				while (p < payload.length)
				{
					byte[] field = ByteUtil.readTlvValue(payload, p);
					if (field == null)
					{
						throw new ProtocolException(135, 0, (byte) 0);
					}
					int type = ByteUtil.readShort(payload, p);
					p += 4 + field.length;
					switch (type)
					{
					case 1:
					{
						name = StringCodec.fromBytes(field);
						break;
					}
					case 5:
					{
						value = StringCodec.fromBytes(field);
						break;
					}
					case 6:
					{
						cookie = field;
						break;
					}
					case 4:
					case 11:
					{
						key = StringCodec.fromBytes(field);
						break;
					}
					case 8:
					case 9:
					{
						// TLV types 8 and 9 both carry the index as a short at the start of the
						// value.
						index = ByteUtil.readShort(field, 0);
					}
					}
				}
				// A body with no TLVs gives the empty record. The named form needs name, value and
				// cookie, and the cookie bytes become its data.
				if (name == null && value == null && cookie == null && index == -1 && key == null)
				{
					packet = new ItemRecord();
				}
				else if (name != null && value != null && cookie != null && index == -1 && key == null)
				{
					packet = new ItemRecord(name, value, cookie);
				}
				else if (value == null && cookie == null && index != -1 && key != null)
				{
					// Reached when index and key are set with no value or cookie. name is not
					// checked, so a name sent alongside them is dropped.
					packet = new ItemRecord(index, key);
				}
				else
				{
					throw new ProtocolException(135, 2, (byte) 0);
				}
				break;
			}
			}
			return packet;
		}
		catch (Throwable thrown)
		{
			// Through rethrow, a checked ProtocolException reaches callers of parse unchanged,
			// even though parse declares none.
			throw rethrow(thrown);
		}
	}

	// Hooks that MultiME calls to re-run and to reset the static state.
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ed");
		sequence = ByteUtil.randomInt() % 32768;
		emptyBytes = new byte[0];
	}

	public static void staticSuperCleaningRoutine()
	{
		sequence = 0;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
