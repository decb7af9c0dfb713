package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/** Records in the phone's record stores: record n of a store is its (n + 1)th record. */
public final class Storage {
	private static final class Output extends DataOutputStream {
		Output() {
			super(new ByteArrayOutputStream());
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	/** The record to read; a store or record that does not exist yet reads as empty. */
	public static DataInputStream openInput(String store, int record) {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				data = rs.getRecord(record + 1);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception missing) {
		}
		return new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
	}

	public static DataOutputStream openOutput() {
		return new Output();
	}

	/** Writes what was written to out as the record; close also closes out. */
	public static void commit(DataOutputStream out, String store, int record, boolean close) throws Exception {
		byte[] data = ((Output) out).bytes();
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			while (rs.getNextRecordID() <= record + 1) rs.addRecord(new byte[0], 0, 0);
			rs.setRecord(record + 1, data, 0, data.length);
		} finally {
			rs.closeRecordStore();
		}
		if (close) out.close();
	}
}
