/*
 * Wraps a TCP socket with line-oriented text I/O. open connects to a host and optional port, send
 * writes encoded text, readLine collects bytes up to a line feed, and readBytes fills a fixed-size
 * array. The connected flag turns true on a successful open. It turns false on close and when
 * send, hasData, readBytes or readLine hits an I/O error, so callers can poll it after a call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import multime.MultiME;

public final class SocketClient {
    private String host;
    private int port;
    private SocketConnection socket;

    DataOutputStream out;
    private DataInputStream in;
    boolean connected = false;

    public SocketClient(String host) {
        this(host, 0);
    }

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
        this.connected = false;
        System.getProperty("microedition.platform").toLowerCase().indexOf("nokia");
    }

    public final void open() {
        try {
            StringBuffer sb = new StringBuffer("socket://");
            sb.append(this.host);
            sb.append(this.port == 0 ? "" : ":" + String.valueOf(port));
            this.socket = (SocketConnection)Connector.open(sb.toString());
            this.socket.getLocalPort();
            this.out = this.socket.openDataOutputStream();
            this.in = this.socket.openDataInputStream();
            // Set only after both streams open; a SecurityException is swallowed and leaves the
            // flag unchanged.
            this.connected = true;
        } catch (SecurityException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
            this.connected = false;
        }
    }

    public final void close() {
        try {
            this.in.close();
            this.out.flush();
            this.out.close();
            this.socket.close();
            this.connected = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void send(String line) {
        byte[] b = StringCodec.toBytes(line);

        try {
            this.out.write(b);
            this.out.flush();
        } catch (IOException e) {
            this.connected = false;
            e.printStackTrace();
        }
    }

    public final String readLine() {
        byte[] line = readLineBytes();
        // An empty line comes back as null, the same as a lost connection.
        return line != null && 0 != line.length ? StringCodec.fromBytes(line, 0, line.length) : null;
    }

    public final boolean hasData() {
        try {
            int bytesAvailable = this.in.available();
            return 0 < bytesAvailable;
        } catch (IOException e) {
            this.connected = false;
            return false;
        }
    }

    /**
     * Loops until count bytes arrive or the stream ends; after an end, the rest of the array stays
     * zero. Between partial reads it sleeps 50 ms when nothing is available.
     */
    public final byte[] readBytes(int count) {
        byte[] r = new byte[count];

        try {
            int off = 0;

            while(true) {
                int read = this.in.read(r, off, count - off);
                if(read < 0) {
                    break;
                }

                off += read;
                if(off == count) {
                    break;
                }

                if(!this.hasData()) {
                    try {
                        Thread.sleep(50L);
                    } catch (Exception ignored) {
                    }
                }
            }

            // null is returned only when an exception was thrown.
            return r;
        } catch (Exception e) {
            this.connected = false;
            e.printStackTrace();
            return null;
        }
    }

    // Blocks until a line ending in LF arrives, or the stream ends; CR bytes are skipped.
    private byte[] readLineBytes() {
        try {
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

            while(true) {
                // Reads the bytes reported available, or waits for one when there are none, then
                // sleeps 50 ms before checking again.
                int available = Math.max(this.in.available(), 1);

                while(0 < available--) {
                    int b = this.in.read();
                    if(b < 0) {
                        this.connected = false;
                        return null;
                    }

                    if(13 != b) {
                        if(10 == b) {
                            // A line feed with nothing before it returns null, the same result as
                            // a failed read.
                            if(0 != dataStream.size()) {
                                return dataStream.toByteArray();
                            }

                            return null;
                        }

                        dataStream.write(b);
                    }
                }

                try {
                    Thread.sleep(50L);
                } catch (Exception e) {

                }
            }
        } catch (InterruptedIOException e) {
            // A read timeout also marks the socket disconnected, but without printing.
            this.connected = false;
            return null;
        } catch (IOException e) {
            this.connected = false;
            e.printStackTrace();
            return null;
        }
    }

    static {
        MultiME.classLoaded("fs");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fs");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
