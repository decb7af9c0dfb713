/*
 * Wraps one Siemens File object and opens a handle for path only when a read, write or size call
 * first needs it. Close releases the handle and resets it to -1, so the next call reopens it.
 * Reads load the whole file into memory, and writes are buffered in memory until the stream
 * closes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import com.siemens.mp.io.File;

/** A file through Siemens' file API, which works on numbered handles. */
public final class SiemensFileHandle extends FileHandle {
	private final File file = new File();
	/**
	 * -1 means not open; handle() opens it on demand.
	 */
	private int handle = -1;

	public SiemensFileHandle(String path) {
		this.path = path;
	}

	private int handle() throws IOException {
		if (handle < 0) handle = file.open(path);
		return handle;
	}

	public final Vector rootList() {
		Vector roots = new Vector();
		try {
			String[] names = File.list("/");
			for (int i = 0; i < names.length; i++) roots.addElement(names[i]);
		} catch (IOException e) {
		}
		return roots;
	}

	public final Vector list(boolean directoriesOnly) throws IOException {
		String[] names = File.list(path);
		Vector entries = new Vector();
		for (int i = 0; i < names.length; i++) {
			// Directories are told apart by a trailing slash. With directoriesOnly false, every
			// name is kept.
			if (!directoriesOnly || names[i].endsWith("/")) entries.addElement(names[i]);
		}
		return entries;
	}

	/** Reads the whole file. */
	public final InputStream openInput() throws IOException {
		byte[] data = new byte[file.length(handle())];
		// The handle() call on the line before has set the field, so the bare field is valid here.
		file.seek(handle, 0);
		file.read(handle, data, 0, data.length);
		return new ByteArrayInputStream(data);
	}

	public final OutputStream openOutput() throws IOException {
		// Deleting first makes a full write replace the old content, rather than leaving old bytes
		// past the new end.
		if (File.exists(path)) File.delete(path);
		return openOutputAt(0);
	}

	/** What is written goes into the file at offset when the stream closes. */
	public final OutputStream openOutputAt(final long offset) throws IOException {
		// The handle is opened when the stream is made, not when it closes. On close, all bytes
		// written so far go out in one seek and one write.
		final int h = handle();
		return new ByteArrayOutputStream() {
			public void close() throws IOException {
				file.seek(h, (int) offset);
				file.write(h, buf, 0, count);
			}
		};
	}

	public final void close() throws IOException {
		if (handle >= 0) file.close(handle);
		handle = -1;
	}

	public final long fileSize() throws IOException {
		return file.length(handle());
	}

	public final void deleteFile() throws IOException {
		close();
		File.delete(path);
	}
}
