/*
 * Stand-in for Motorola's file system registry (com.motorola.io). It lists this machine's real
 * roots and serves "file:///" URLs through Connector with FileConnections on real files.
 */
package com.motorola.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public final class FileSystemRegistry {
	/** Serves "file:///" URLs; set up when FileSystemRegistry or FileConnection is first used. */
	static final ConnectorAdapter FILES = new ConnectorAdapter() {
		public Connection open(String url, int mode, boolean timeouts) {
			return new RealFile(new File(url.substring("file://".length())));
		}
	};

	static {
		ImplFactory.registerGCF("file", FILES);
	}

	public static String[] listRoots() {
		File[] roots = File.listRoots();
		String[] names = new String[roots.length];
		for (int i = 0; i < roots.length; i++) {
			names[i] = roots[i].getPath();
		}
		return names;
	}

	static final class RealFile implements FileConnection {
		private final File file;

		RealFile(File file) {
			this.file = file;
		}

		public boolean exists() {
			return file.exists();
		}

		public void create() throws IOException {
			if (!file.createNewFile()) throw new IOException("exists: " + file);
		}

		public void delete() throws IOException {
			if (!file.delete()) throw new IOException("not deleted: " + file);
		}

		public long fileSize() {
			return file.length();
		}

		public String[] list() throws IOException {
			File[] entries = file.listFiles();
			if (entries == null) throw new IOException("not a folder: " + file);
			String[] names = new String[entries.length];
			for (int i = 0; i < entries.length; i++) {
				names[i] = entries[i].getPath() + (entries[i].isDirectory() ? "/" : "");
			}
			return names;
		}

		public InputStream openInputStream() throws IOException {
			return new FileInputStream(file);
		}

		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}

		public OutputStream openOutputStream() throws IOException {
			return new FileOutputStream(file);
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}

		public void close() {
		}
	}
}
