/*
 * Stand-in for Motorola's file API (com.motorola.io), the members that LocalFile calls. The
 * connection that Connector hands out for "file:///" once this API is in use works on this
 * machine's real files.
 */
package com.motorola.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
	/** Using this API first also sets up the "file:///" URLs (see FileSystemRegistry). */
	Object FILES = FileSystemRegistry.FILES;

	boolean exists();

	void create() throws IOException;

	void delete() throws IOException;

	long fileSize();

	/** Full paths of the entries, folders ending in "/". */
	String[] list() throws IOException;
}
