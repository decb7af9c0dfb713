package unnamed;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import multime.MultiME;

public final class LocalFile extends FileHandle {
	
	private FileConnection connection;

	static {
		MultiME.classLoaded("me");
	}
	
	public LocalFile (String path) {
		this.path = path;
	}
	
	private void open () throws IOException {
		connection = (FileConnection)Connector.open("file:///" + path);
	}
	
	public final OutputStream openOutput () throws IOException {
		if (connection == null) open();
		if (!connection.exists())
			connection.create();
		else{
			// clear the contents of the file
			connection.delete();
			connection.create();
		}
		return ((OutputConnection)connection).openOutputStream();
	}

	public final OutputStream openOutputAt (long position) throws IOException {
		if (connection == null) open();
		if (!connection.exists())
			connection.create();

		// the stream starts at the file's beginning, so what lies before the position is written again
		byte[] head = new byte[(int) Math.min(position, connection.fileSize())];
		// readFully fills the whole head: at position 100 in a 60-byte file, 60 bytes are read and
		// rewritten, so writing resumes at offset 60.
		DataInputStream in = ((InputConnection)connection).openDataInputStream();
		in.readFully(head);
		in.close();
		OutputStream out = ((OutputConnection)connection).openOutputStream();
		out.write(head);
		return out;
	}
	
	public final InputStream openInput () throws IOException {
		if (connection == null) open();
		return ((InputConnection)connection).openInputStream();
	}
			
	public final void close () throws IOException {
		if (connection != null) ((Connection)connection).close();
		connection = null;
	}
	
	public final long fileSize () {
    	// Reports 0 while no connection is open, whatever the file's real size.
    	if (connection == null) 
    		return 0;
    	else
    		return connection.fileSize();		
	}
	
	/** 
	 * @return Vector list of Strings
	 */
	public final Vector rootList () {
		Vector folders;
		String[] p = FileSystemRegistry.listRoots();
		folders = new Vector(p.length);
		// we have to parse the path to eliminate the leading "/"
		for (int i = 0; i < p.length; ++i) {
			folders.addElement(p[i].substring(1));
		}
		return folders;
	}
	
	/** 
	 * @return Vector list of Strings
	 */
	public final Vector list (boolean dirsOnly) throws IOException {
		// Always opens afresh and closes right after listing, so list leaves no connection open.
		open();

		String[] files = connection.list();
		close();
		int n = files.length;
		Vector folders = new Vector(n + 1);
		for (int i = 0; i < n; ++i) {
			// With dirsOnly, entries not ending in "/" are skipped.
			if (dirsOnly & !files[i].endsWith("/")) continue;
			// Drops as many characters as path has, plus one for a leading slash: with path "a/",
			// "/a/b/" becomes "b/".
			int leadingSlash = (files[i].startsWith("/")) ? 1 : 0;
			// we have to parse the path to eliminate the leading "/"
			folders.addElement(files[i].substring(leadingSlash + path.length()));
		}
		return folders;
	}
	
	public final void deleteFile() throws IOException {
		if (connection == null) open();
		// The connection is not closed after the delete.
		connection.delete();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("me");
	}

	public static void staticSuperCleaningRoutine() {}
}
