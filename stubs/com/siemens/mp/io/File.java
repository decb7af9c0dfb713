/*
 * Stand-in for Siemens' file API (com.siemens.mp.io.File), the members that SiemensFileHandle
 * calls. Names are paths on this machine's real file system; open files are numbered handles.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class File {
	private final Vector open = new Vector();

	public static boolean exists(String name) {
		return new java.io.File(name).exists();
	}

	public static boolean isDirectory(String name) {
		return new java.io.File(name).isDirectory();
	}

	public static int delete(String name) {
		return new java.io.File(name).delete() ? 1 : -1;
	}

	/** Entry names in a folder, folders ending in "/". */
	public static String[] list(String name) throws IOException {
		java.io.File[] entries = new java.io.File(name).listFiles();
		if (entries == null) throw new IOException("not a folder: " + name);
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			names[i] = entries[i].getName() + (entries[i].isDirectory() ? "/" : "");
		}
		return names;
	}

	public int open(String name) throws IOException {
		// Opening with "rw" creates a missing file, and close below never frees its handle, so
		// handle numbers only grow.
		open.addElement(new RandomAccessFile(name, "rw"));
		return open.size() - 1;
	}

	private RandomAccessFile file(int handle) {
		return (RandomAccessFile) open.elementAt(handle);
	}

	public int length(int handle) throws IOException {
		return (int) file(handle).length();
	}

	public int seek(int handle, int position) throws IOException {
		file(handle).seek(position);
		return position;
	}

	public int read(int handle, byte[] buffer, int offset, int length) throws IOException {
		return file(handle).read(buffer, offset, length);
	}

	public int write(int handle, byte[] buffer, int offset, int length) throws IOException {
		file(handle).write(buffer, offset, length);
		return length;
	}

	public int close(int handle) throws IOException {
		file(handle).close();
		return 0;
	}
}
