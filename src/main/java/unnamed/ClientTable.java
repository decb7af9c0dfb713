/*
 * Loads a client-identification table from a bundled binary resource and matches it against a
 * caller's key bytes, read as 16-byte entries, and three int values to produce labelled strings.
 * The constructor reads every section in a fixed order. applyRecords then scans the record bytes
 * for the first record whose conditions all hold, and stores its derived text in a DataBuffer
 * slot. findOffset locates length-prefixed blocks in a second table; collectClients reads these
 * blocks to list key digests, and writeSettings reads them to fill fields of an outgoing message.
 * A single shared instance is built when the class loads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import multime.MultiME;

public final class ClientTable {

	/**
	 * Packed rule records, each prefixed by a length byte that counts the bytes after it.
	 */
	private byte[] records;
	/**
	 * Pattern bytes and 16-byte key entries, referenced by offset from records and offsets.
	 */
	private byte[] keys;
	private int[] values;
	private String[] strings;
	/**
	 * One icon number per string, stored one-based, so getIcon subtracts one before the lookup.
	 */
	private byte[] iconIndexes;
	private final ImageSet icons;

	public final String getString(int stringIndex) {
		return strings[stringIndex];
	}

	public final ImageFrame getIcon(int iconIndex) {
		return icons.get((iconIndexes[iconIndex] & 0xFF) - 1);
	}

	public ClientTable() {
		icons = ImageSet.load("/clients.png");

		InputStream in = null;

		DataInputStream dis = null;
		try {
			in = MultiME.getResourceAsStream(
					"".getClass(), "/clients.bin", "dg");
			dis = new DataInputStream(in);

			// Sections are read in this order: records, keys, values, strings with their icons,
			// then the optional id table. Each length prefix sizes the array read next.
			this.records = new byte[dis.readInt()];

			dis.readFully(this.records);
			this.keys = new byte[dis.readInt()];

			dis.readFully(this.keys);
			this.values = new int[dis.readInt()];

			for (int i = 0; i < this.values.length; ++i) {
				this.values[i] = dis.readInt();
			}
			// The string count is one unsigned byte, so there are at most 255 strings.
			this.strings = new String[dis.readUnsignedByte()];

			for (int i = 0; i < this.strings.length; ++i) {
				this.strings[i] = dis.readUTF();
			}
			this.iconIndexes = new byte[this.strings.length];

			dis.readFully(this.iconIndexes);

			// The id and offset tables are optional. When nothing is left in the stream, both
			// become empty, findOffset returns -1 for every id and currentId stays zero.
			if (0 < dis.available()) {
				this.currentId = dis.readByte();

				this.ids = new byte[dis.readUnsignedByte()];
				dis.readFully(this.ids);

				this.offsets = new byte[dis.readShort()];
				dis.readFully(this.offsets);
			} else {
				this.ids = new byte[0];
				this.offsets = new byte[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On a read failure the table falls back to no records and a single placeholder
			// string, so applyRecords matches nothing.
			this.records = null;
			this.keys = null;
			this.values = null;
			this.strings = null;
			this.ids = new byte[0];
			this.offsets = new byte[0];

			this.records = new byte[0];
			this.strings = new String[] { "None" };
		}

		try {
			in.close();
			dis.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Big-endian unsigned 16-bit read; bytes 0x01 0x02 give 258.
	 */
	private static int readU16(final byte[] source, final int offset) {
		return (source[offset] & 0xFF) << 8 | source[(offset + 1)] & 0xFF;
	}

	private static byte[] copy16(final byte[] source, final int offset) {
		final byte[] dest = new byte[16];

		System
				.arraycopy(source, offset, dest, 0, 16);

		return dest;
	}

	/**
	 * rec points at a 3-byte pattern entry: a length byte, then a big-endian offset into keys.
	 * Each 16-byte entry of key is compared with the pattern on its first keyLength bytes. The
	 * result is the start of the first matching entry, for example 32 for the third entry, or -1
	 * if none match.
	 */
	private int findKey(final byte[] key, int rec) {
		final int keyLength = this.records[(rec++)] & 0xFF;
		final int keyShift = readU16(this.records, rec);

		for (int i = 0; i < key.length; i += 16) {

			if (key[i] == this.keys[keyShift]) {
				int n;
				for (n = 0; n < keyLength; ++n) {
					if (key[(i + n)] != this.keys[(keyShift + n)]) {
						break;
					}
				}

				if (keyLength == n) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * A negative patch and build are both omitted: (1, 2, -1, -1) gives "1.2" and (1, 2, 3, -1)
	 * gives "1.2.3". A non-negative build forces the patch in, so (1, 2, -1, 5) gives "1.2.-1.5".
	 */
	private static String formatVersion(final int major, final int minor,
			final int patch, final int build) {
		String version = major + "." + minor;

		if ((patch >= 0) || (build >= 0)) {
			version += "." + patch;

			if (build >= 0) {
				version += "." + build;
			}
		}
		return version;
	}

	/**
	 * Clears slot 0, then writes the string of the first record whose conditions all hold; later
	 * records are not examined. An exception, such as an index past an array end, stops the scan
	 * with only a printed trace.
	 */
	public final void applyRecords(final DataBuffer buffer,
			final byte[] key, final int[] values, final int id) {
		int rec = 0;

		buffer.put(0, null);
		try {
			// each record: length byte, flag byte, the conditions selected by
			// the flags, then the target slot; the first matching record wins
			while (rec < this.records.length) {
				final int tmpRec = rec;
				boolean flag = true;
				rec++;

				if (flag) {
					int nextKey = rec;
					rec++;
					byte flags = this.records[(nextKey)];

					flag = true;

					// Conditions follow in the order of these flag bits, and each one is read only
					// if the earlier ones passed, so rec may stop mid-record.
					if (0 != (flags & 0x80)) {
						flag = id == readU16(this.records, rec);

						rec += 2;
					}

					if (flag) {
						if (0 != (flags & 0x1)) {
							final byte keySizeIndex = this.records[(rec++)];
							// Compares the number of 16-byte entries in key; 48 bytes give 3.
							flag = key.length / 16 == keySizeIndex;
						}

						if (flag) {
							if (0 != (flags & 0x2)) {
								final byte vIndex1 = this.records[(rec++)];
								flag = values[0] == this.values[(vIndex1 & 0xFF)];
							}

							if (flag) {
								if (0 != (flags & 0x4)) {
									final byte vIndex2 = this.records[(rec++)];
									flag = values[1] == this.values[(vIndex2 & 0xFF)];
								}

								if (flag) {
									if (0 != (flags & 0x8)) {
										final byte vIndex3 = this.records[(rec++)];
										flag = values[2] == this.values[(vIndex3 & 0xFF)];
									}

									if (flag) {
										if (0 != (flags & 0x10)) {
											final byte keyEntryCount = this.records[(rec++)];
											// Every listed pattern must occur in key; each pattern
											// entry takes three bytes.
											for (int i = 0; i < keyEntryCount; ++i) {
												if (-1 == findKey(key, rec)) {
													flag = false;

													break;
												}

												rec += 3;
											}
										}

										if (flag) {
											if (0 != (flags & 0x20)) {
												// The reverse test: the record fails if any listed
												// pattern occurs.
												final byte keyEntryCount = this.records[(rec++)];
												for (int i = 0; i < keyEntryCount; ++i) {
													if (-1 != findKey(key, rec)) {
														flag = false;

														break;
													}
													rec += 3;
												}
											}

											if (flag) {
												// Without flag 0x40 the string stays null, and the
												// slot is still written with null.
												String s = null;

												if (0 != (flags & 0x40)) {
													final int mode = this.records[(rec++)];
													int keyOffset;

													// Modes 0 to 2 find a key entry by pattern, then
													// read a grouping byte whose high nibble is a start
													// offset within the entry and whose low nibble is a
													// length.
													switch (mode) {
													case 0:
													case 1:
													case 2:
														keyOffset = findKey(key,
																rec);
														if (-1 == keyOffset) {
															flag = false;
														} else {
															rec += 3;
															final int grouping = this.records[(rec)];
															final int hiNibble = grouping >> 4 & 0xF;
															final int lowNibble = grouping & 0xF;

															rec++;
															if (mode == 0) {
																// Mode 0 reads ASCII; grouping 0x24 takes four bytes
																// starting at offset 2.
																s = StringCodec
																		.decodeAscii(
																				key,
																				keyOffset
																						+ hiNibble,
																				lowNibble)
																		.trim();
															} else if (1 == mode) {
																s = "";
																// Mode 1 joins signed byte values with dots, so
																// bytes 1, 2, -1 give "1.2.-1".
																for (int i = keyOffset
																		+ hiNibble, j = 0; j < lowNibble; ++j) {
																	if (j > 0) {
																		s += '.';
																	}
																	s += key[(i + j)];
																}
															} else {
																// Mode 2 reads a version from the whole entry. The
																// top bit of the major byte is masked off, and when
																// it is set an "a" is appended.
																final byte[] subkey = copy16(
																		key,
																		keyOffset);
																final byte subFlags = subkey[0];

																if ((105 == subFlags)
																		|| (115 == subFlags)
																		|| (101 == subFlags)) {
																	s = formatVersion(
																			subkey[4] & 0x7F,
																			subkey[5],
																			subkey[6],
																			subkey[7]);

																	if (0 != (subkey[4] & 0x80)) {
																		s += "a";
																	}
																} else if ((77 == subkey[0])
																		&& (105 == subkey[1])) {
																	// For this prefix, the last four bytes choose among
																	// a fixed string, a version from bytes 8 to 11, or
																	// major 0 with bytes 13 to 15.
																	if ((subkey[12] == 0)
																			&& (subkey[13] == 0)
																			&& (subkey[14] == 0)
																			&& (subkey[15] == 1)) {
																		s = "0.1.2.0";
																	} else if ((subkey[12] != 0)
																			|| (subkey[13] > 3)
																			|| (subkey[14] > 3)
																			|| (subkey[15] > 1)) {
																		s = formatVersion(
																				subkey[8] & 0x7F,
																				subkey[9],
																				subkey[10],
																				subkey[11]);
																		if (0 != (subkey[8] & 0x80)) {
																			s += "a";
																		}
																	} else {
																		s = formatVersion(
																				0,
																				subkey[13], subkey[14],
																				subkey[15]);
																	}
																} else {
																	s = formatVersion(
																			subkey[(hiNibble)] & 0x7F,
																			subkey[(hiNibble + 1)],
																			subkey[(hiNibble + 2)],
																			subkey[(hiNibble + 3)]);

																	if (0 != (subkey[hiNibble] & 0x80)) {
																		s += "a";
																	}
																}
															}
														}
														break;
													case 3:
													case 4:
													case 5:
														// Modes 3 to 5 index the values parameter, not the
														// loaded table.
														final int v = values[(this.records[(rec++)] & 0xFF)];
														switch (mode - 3) {
														case 0:
															s = formatVersion(
																	v >>> 24,
																	v >> 16 & 0xFF,
																	v >> 8 & 0xFF,
																	v & 0xFF);
															break;
														case 1:
															// Concatenates the same bytes with no separator, so
															// 0x01020304 gives "1234".
															s = ""
																	+ (v >>> 24)
																	+ (v >> 16 & 0xFF)
																	+ (v >> 8 & 0xFF)
																	+ (v & 0xFF);
															break;
														case 2:
															s = String
																	.valueOf(v);
															break;
														default:
														}
													}
												}

												if (flag) {
													// The byte after the conditions is the target slot,
													// read unsigned.
													buffer
															.put(
																	this.records[(rec)] & 0xFF,
																	s);

													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// Jumping by the length byte reaches the next record wherever the checks stopped;
				// a length byte of 5 moves rec six bytes on.
				rec = tmpRec + (this.records[tmpRec] & 0xFF) + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte currentId;
	private byte[] ids;
	private byte[] offsets;

	/**
	 * Finds the position of id in ids, then walks offsets as blocks made of a length byte plus
	 * that many bytes. With ids {7, 9} and a first length byte of 10, id 9 yields 11.
	 */
	private int findOffset(final byte id) {
		int index = -1;

		for (int i = 0; i < this.ids.length; ++i) {
			if (this.ids[i] == id) {
				index = i;
				break;
			}
		}
		if (-1 == index) {
			return -1;
		}

		for (int i = 0; i < this.offsets.length;) {
			if (index == 0) {
				return i;
			}
			i += (this.offsets[i] & 0xFF) + 1;
			--index;
		}

		return -1;
	}

	/**
	 * Returns false for the current id or an unknown id. Otherwise it appends one Digest per
	 * big-endian key offset listed from six bytes into the block, each covering a 16-byte key
	 * entry.
	 */
	public final boolean collectClients(final Vector target, final int id) {
		if (getCurrentId() == id) {
			return false;
		}
		final int index = findOffset((byte) id);
		if (-1 == index) {
			return false;
		}

		final int cap = this.offsets[index] - 6;
		int offset = index + 6;

		for (int i = 0; i < cap; i += 2) {
			target.addElement(new Digest(copy16(this.keys,
					readU16(this.offsets, offset + i))));
		}

		return true;
	}

	/**
	 * After the length byte, the block holds a big-endian 16-bit value and three indexes into the
	 * loaded values. These are written into the message at offsets 21, 35, 39 and 43.
	 */
	public final void writeSettings(final byte[] message, final int id) {
		if (getCurrentId() == id) {
			return;
		}
		int record = findOffset((byte) id);
		if (-1 == record) {
			return;
		}
		record++;

		final int offset = readU16(this.offsets, record);
		record += 2;

		final long packed0 = this.values[(this.offsets[(record++)] & 0xFF)];

		final long packed1 = this.values[(this.offsets[(record++)] & 0xFF)];

		final long packed2 = this.values[(this.offsets[(record)] & 0xFF)];

		ByteUtil.writeShortOrdered(message, 21, offset, true);
		ByteUtil.writeInt(message, 35, packed0);
		ByteUtil.writeInt(message, 39, packed1);
		ByteUtil.writeInt(message, 43, packed2);
	}

	public final byte[] getIds() {
		return ids;
	}

	public final int getCurrentId() {
		return currentId & 0xFF;
	}

	/**
	 * Replaced by staticClinitSuperClone.
	 */
	public static ClientTable instance;

	static {
		MultiME.classLoaded("dg");
		instance = new ClientTable();
	}

	public static void staticSuperCleaningRoutine() {
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dg");

		ClientTable.instance = new ClientTable();
	}
}
