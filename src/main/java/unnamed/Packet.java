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
		sequence = ++sequence & 32767;
		ByteUtil.writeShort(buffer, 2, sequence);
		ByteUtil.writeShort(buffer, 4, size);
	}

	public abstract byte[] serialize();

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
			if (payload.length != packetSize + 0)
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
				if (payload.length >= 2 * 2 && ByteUtil.readInt(payload, 0) == 1)
				{
					String data0 = null;
					String data1 = null;
					String data2 = null;
					byte[] data3 = null;
					byte[] data4 = null;
					p = 2 * 2;
					while (p < payload.length)
					{
						byte[] value = ByteUtil.readTlvValue(payload, p);
						if (value == null)
						{
							throw new ProtocolException(132, 1, (byte) 0);
						}
						int type = ByteUtil.readShort(payload, p);
						p += 2 * 2 + value.length;
						switch (type)
						{
						case 1:
						{
							data0 = StringCodec.fromBytes(value);
							break;
						}
						case 2:
						{
							data1 = StringCodec.fromBytes(ByteUtil.decodeBytes(value));
							break;
						}
						case 3:
						{
							data2 = StringCodec.fromBytes(value);
							break;
						}
						case 6:
						{
							data3 = value;
							break;
						}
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
							data4 = value;
						}
						}
					}
					if (data3 == null && data0 == null && data1 == null && data2 == null
						&& data4 == null)
					{
						packet = new ProfileRecord((byte) 0);
					}
					else if (data3 != null && data0 == null && data1 == null && data2 == null
						&& data4 == null)
					{
						packet = new ProfileRecord(data3, (byte) 0);
					}
					else if (data3 == null && data0 != null && data1 != null && data2 != null
						&& data4 != null)
					{
						packet = new ProfileRecord(data0, data1, (byte) 0);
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
				byte[] data0 = null;
				int index = -1;
				p = 0;
				while (p < payload.length)
				{
					byte[] value0 = ByteUtil.readTlvValue(payload, p);
					if (value0 == null)
					{
						throw new ProtocolException(135, 0, (byte) 0);
					}
					int type = ByteUtil.readShort(payload, p);
					p += 2 * 2 + value0.length;
					switch (type)
					{
					case 1:
					{
						name = StringCodec.fromBytes(value0);
						break;
					}
					case 5:
					{
						value = StringCodec.fromBytes(value0);
						break;
					}
					case 6:
					{
						data0 = value0;
						break;
					}
					case 4:
					case 11:
					{
						key = StringCodec.fromBytes(value0);
						break;
					}
					case 8:
					case 9:
					{
						index = ByteUtil.readShort(value0, 0);
					}
					}
				}
				if (name == null && value == null && data0 == null && index == -1 && key == null)
				{
					packet = new ItemRecord();
				}
				else if (name != null && value != null && data0 != null && index == -1 && key == null)
				{
					packet = new ItemRecord(name, value, data0);
				}
				else if (value == null && data0 == null && index != -1 && key != null)
				{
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
