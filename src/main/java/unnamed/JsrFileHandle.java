/*
 * Accesses one file or directory through a lazily opened FileConnection that is reused until
 * close. list and deleteFile close it themselves, and any later call reopens it. The output
 * methods create a missing file first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/** A file through the phone's JSR-75 file API. */
public final class JsrFileHandle extends FileHandle {
	/**
	 * Null until first needed and again after close.
	 */
	private FileConnection connection;

	public JsrFileHandle(String path) {
		this.path = path;
	}

	private FileConnection connection() throws IOException {
		if (connection == null) connection = (FileConnection) Connector.open("file:///" + path);
		return connection;
	}

	public final Vector rootList() {
		Vector roots = new Vector();
		// Lists the file-system roots regardless of this handle's path.
		for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements(); ) roots.addElement(e.nextElement());
		return roots;
	}

	public final Vector list(boolean directoriesOnly) throws IOException {
		Vector entries = new Vector();
		for (Enumeration e = connection().list(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			// Entries ending in '/' are directories, so only they pass when directoriesOnly is
			// set.
			if (!directoriesOnly || name.endsWith("/")) entries.addElement(name);
		}
		close();
		return entries;
	}

	public final OutputStream openOutputAt(long offset) throws IOException {
		// Creates a missing file, then writes starting at offset instead of replacing the
		// contents.
		if (!connection().exists()) connection.create();
		return connection.openOutputStream(offset);
	}

	public final InputStream openInput() throws IOException {
		return connection().openInputStream();
	}

	public final OutputStream openOutput() throws IOException {
		// An existing file is cut to zero length, so the stream always starts on an empty file.
		if (connection().exists()) connection.truncate(0);
		else connection.create();
		return connection.openOutputStream();
	}

	public final void close() throws IOException {
		if (connection != null) connection.close();
		// Resetting to null makes the next connection() call open a new connection.
		connection = null;
	}

	public final long fileSize() throws IOException {
		return connection().fileSize();
	}

	public final void deleteFile() throws IOException {
		connection().delete();
		close();
	}
}
