/*
 * Holds one read-write stream connection with its input and output streams, and turns each I/O
 * failure into a ProtocolException whose codes differ by method. open, readFully, write and
 * available throw it through sneakyThrow without declaring it, while readByte declares it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import multime.MultiME;

public class StreamTransport {
    private StreamConnection connection;
    private InputStream input;
    private OutputStream output;

    /**
     * Connection-not-found, illegal-argument and other I/O errors get distinct codes. Any other
     * exception, such as a ClassCastException when the connection is not a stream, gets its own
     * code.
     */
    public void open(String connectionInfo) {
        try {
            this.connection = (StreamConnection)Connector.open(connectionInfo, Connector.READ_WRITE);
            this.input = this.connection.openInputStream();
            this.output = this.connection.openOutputStream();
        } catch (ConnectionNotFoundException e) {
        	throw sneakyThrow(new ProtocolException(121, 0, (byte) 0));
        } catch (IllegalArgumentException e) {
        	throw sneakyThrow(new ProtocolException(122, 0, (byte) 0));
        } catch (IOException e) {
        	throw sneakyThrow(new ProtocolException(120, 0, (byte) 0));
        } catch (Exception e) {
        	throw sneakyThrow(new ProtocolException(120, 10, (byte) 0));
        }
    }

    /**
     * Returns -1 at end of stream as InputStream.read does; only exceptions are converted.
     */
    public final int readByte() throws ProtocolException {
        try {
        	return this.input.read();
        } catch (Exception e) {
        	throw new ProtocolException(120, 4, (byte) 0);
        }
    }

    public final int readFully(byte[] buffer) {
    	try {
    		int off = 0;

	    	int read;
	    	do {
	    		read = this.input.read(buffer, off, buffer.length - off);
	    		if(-1 == read) {
	    			throw new IOException();
	    		}

	    		// A zero-byte read waits 250 ms before trying again, while an end of stream fails
	    		// the whole call.
	    		if(read == 0) {
	    			try {
	    				Thread.sleep(250L);
	    			} catch (InterruptedException e) {
	    				
	    			}
	    		}

	    		off += read;
	    	} while (off < buffer.length);

	    	return off;
	    } catch (Exception e) {
	    	throw sneakyThrow(new ProtocolException(120, 1, (byte) 0));
	    }
    }

    public final void write(byte[] bytes) {
    	try {
    		this.output.write(bytes);
	    	this.output.flush();
	    	// The counter is charged 51 bytes on top of the payload for each write.
	    	TrafficCounter.getInstance().add(bytes.length + 51);
	    } catch (Exception e) {
	    	throw sneakyThrow(new ProtocolException(120, 2, (byte) 0));
	    }
    }

    public final int available() {
    	try {
    	    return this.input.available();
    	} catch (Exception e) {
        	throw sneakyThrow(new ProtocolException(120, 3, (byte) 0));
        }
    }

    /**
     * Each resource is closed separately and set to null even when closing fails, so close can be
     * called again, or before open, without error.
     */
    public final void close() {
        try {
        if(null != this.connection) {
                this.connection.close();
            }
        } catch(Exception ignored) {
        }

        this.connection = null;

        try {
            if(null != this.input) {
                this.input.close();
            }
        } catch(Exception ignored) {
        }

        this.input = null;

        try {
            if(null != this.output) {
                this.output.close();
            }
        } catch(Exception ignored) {}

        this.output = null;
    }

    static {
        MultiME.classLoaded("fu");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fu");
    }

    public static void staticSuperCleaningRoutine() {
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
