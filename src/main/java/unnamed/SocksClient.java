package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import multime.MultiME;

public final class SocksClient extends StreamTransport {
    /**
     * Template for the SOCKS4 request. connectSocks4 copies it, writes the port at offset 2 and
     * the address at offsets 4 to 7, and keeps the first two bytes and the last one.
     */
    private final byte[] socks4ConnectHeader = new byte[]{4, 1, 20, 70, 64, 12, -95, -71, 0};
    /**
     * Sent as is to start the SOCKS5 handshake; the second byte of the reply picks the
     * authentication path.
     */
    private final byte[] socks5AuthGreeting = new byte[]{5, 2, 0, 2};
    /**
     * Its four bytes begin the SOCKS5 connect request built in connectSocks5, followed by the host
     * name and port.
     */
    private final byte[] socks5NoAuthGreeting = new byte[]{5, 1, 0, 3};
    private boolean connected = false;

    private static String resolveHost(String hostname, String port) {
        if(StringCodec.isEmpty(hostname)) {
            return hostname;
        } else {
            try {
                // Connects to the target directly, only to learn its address; the socket is closed
                // right away.
                Connection conn = Connector.open("socket://" + hostname + ":" + port, Connector.READ_WRITE);
                String host = ((SocketConnection)conn).getAddress();

                try {
                    conn.close();
                } catch (Exception ignored) {
                }

                return host;
            } catch (Exception e) {
                return "0.0.0.0";
            }
        }
    }

    public final void open(String connectionString) {
        String host = connectionString.substring("socket://".length());
        int proxyMode = Config.getInt(76);
        this.connected = false;
        String targetHost = "";
        String targetPort = "";
        int sep = host.indexOf(':');
        targetHost = host.substring(0, sep);
        targetPort = host.substring(sep + 1);

        switch(proxyMode) {
            case 0:
                this.connectSocks4(targetHost, targetPort);
                break;
            case 1:
                this.connectSocks5(targetHost, targetPort);
                break;
            case 2:
                // SOCKS5 first, SOCKS4 as fallback
                try {
                    this.connectSocks5(targetHost, targetPort);
                } catch (Exception refused) {
                    this.connected = false;
                }

                if(!this.connected) {
                    // The SOCKS5 connection is closed and a 2 s pause is taken before SOCKS4 opens
                    // a new one to the same proxy.
                    this.close();

                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException ignored) {
                    }

                    this.connectSocks4(targetHost, targetPort);
                }
        }

    }

    private void connectSocks4(String targetHost, String targetPort) {
        try {
            String proxyHost = Config.getString(8);
            String proxyPort = Config.getString(9);

            try {
                super.open("socket://" + proxyHost + ":" + proxyPort);
                String ip = resolveHost(targetHost, targetPort);
                byte[] request = new byte[9];
                System.arraycopy(this.socks4ConnectHeader, 0, request, 0, 9);
                // The port goes into the two bytes at offset 2, and the resolved address fills
                // offsets 4 to 7.
                ByteUtil.writeShort(request, 2, Integer.parseInt(targetPort));
                System.arraycopy(ByteUtil.ipToBytes(ip), 0, request, 4, 4);
                this.write(request);
                int timeout = 0;

                // Polls up to 50 times at 100 ms, about five seconds, for the first reply bytes.
                while(0 == this.available() && 50 > timeout) {
                    try {
                        ++timeout;
                        Thread.sleep(100L);
                    } catch (InterruptedException ignored) {
                    }
                }

                // The 8-byte reply is read and checked for version 0 and code 90 (granted); what
                // follows it is the target's.
                if(8 <= this.available()) {
                    byte[] response = new byte[8];
                    this.readFully(response);
                    int version = ByteUtil.readByte(response, 0);
                    int responseCode = ByteUtil.readByte(response, 1);
                    if(version == 0 && responseCode == 90) {
                        this.connected = true;
                    } else {
                        this.connected = false;
                        throw new ProtocolException(118, 2, (byte) 0);
                    }
                } else {
                    throw new ProtocolException(118, 2, (byte) 0);
                }
            } catch (IllegalArgumentException e) {
                // A non-numeric port, which Integer.parseInt rejects with a NumberFormatException,
                // lands here along with a malformed address rejected by Connector.
                throw new ProtocolException(122, 0, (byte) 0);
            }
        } catch (Throwable t) {
            // Rethrows the ProtocolException, or any other throwable, unchanged from a method that
            // declares no exceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Waits as connectSocks4 does, up to 50 polls of 100 ms, and throws when nothing has arrived.
     */
    private void awaitResponse() throws ProtocolException {
        int timeout = 0;
    	while(0 == this.available() && 50 > timeout) {
            try {
                ++timeout;
                Thread.sleep(100L);
            } catch (InterruptedException e2) {}
        }

        if(0 == this.available()) {
        	throw new ProtocolException(118, 2, (byte) 0);
        }
    }

    private void connectSocks5(String targetHost, String targetPort) {
        try {
            String proxyHost = Config.getString(8);
            String proxyPort = Config.getString(9);

            try {
                if (false) {
                    // lets the IOException handlers below compile
                    throw (IOException) null;
                }
                super.open("socket://" + proxyHost + ":" + proxyPort);
                this.write(this.socks5AuthGreeting);
                this.awaitResponse();
                // The whole available reply is read, but only its first two bytes are examined.
                byte[] response = new byte[this.available()];
                this.readFully(response);
                int version = ByteUtil.readByte(response, 0);
                int authMethod = ByteUtil.readByte(response, 1);
                if(version == 5 && authMethod == 2) {
                    // username/password authentication
                    String username = Config.getString(11);
                    String password = Config.getString(12);
                    // Layout: 1, username length, username, password length, password. For
                    // example, 'ab' and 'xyz' give 8 bytes with the password length at offset 4.
                    byte[] authRequest = new byte[3 + username.length() + password.length()];
                    ByteUtil.writeByte(authRequest, 0, 1);
                    ByteUtil.writeByte(authRequest, 1, username.length());
                    ByteUtil.writeByte(authRequest, username.length() + 2, password.length());
                    byte[] usernameBytes = StringCodec.toBytes(username);
                    byte[] passwordBytes = StringCodec.toBytes(password);
                    System.arraycopy(usernameBytes, 0, authRequest, 2, usernameBytes.length);
                    System.arraycopy(passwordBytes, 0, authRequest, 3 + usernameBytes.length, passwordBytes.length);
                    this.write(authRequest);
                    this.awaitResponse();
                    byte[] authResponse = new byte[this.available()];
                    this.readFully(authResponse);
                    // Only the status byte at offset 1 is checked; zero means accepted.
                    int authErrorCode = ByteUtil.readByte(authResponse, 1);
                    if(authErrorCode != 0) {
                        throw new ProtocolException(118, 3, (byte) 0);
                    }
                    this.connected = true;
                } else {
                    if(version != 5 || authMethod != 0) {
                        throw new ProtocolException(118, 2, (byte) 0);
                    }

                    this.connected = true;
                }

                if(this.connected) {
                    // Layout: the four header bytes, the host length at 4, the host from 5, then
                    // the port in the last two bytes; host 'abc' gives a 10-byte request.
                    byte[] request = new byte[7 + targetHost.length()];
                    System.arraycopy(this.socks5NoAuthGreeting, 0, request, 0, 4);
                    ByteUtil.writeByte(request, 4, targetHost.length());
                    byte[] hostBytes = StringCodec.toBytes(targetHost);
                    System.arraycopy(hostBytes, 0, request, 5, hostBytes.length);
                    ByteUtil.writeShort(request, 5 + hostBytes.length, Integer.parseInt(targetPort));
                    this.write(request);
                }

                this.awaitResponse();
            	// The reply is now read byte by byte: version, status, one skipped byte, address
            	// type, address, and a two-byte port.
            	int replyVersion = this.readByte();
                if(replyVersion != 5) {
                    throw new ProtocolException(118, 2, (byte) 0);
                }

                int socksError = this.readByte();
                if(socksError != 0) {
                    throw new ProtocolException(118, 1, (byte) 0);
                }

                this.readByte();
                int addrType = this.readByte();

                // skip the bound address
                switch (addrType) {
                    case 1:
                        this.readFully(new byte[4]);
                        break;
                    case 3:
                        this.readFully(new byte[this.readByte()]);
                        break;
                    default:
                        this.readFully(new byte[4]);
                }

                // The two port bytes are discarded; after them the stream holds only the target's
                // data.
                this.readByte();
                this.readByte();
                this.connected = true;
            } catch (ConnectionNotFoundException e) {
            	throw new ProtocolException(121, 0, (byte) 0);
            } catch (IllegalArgumentException e) {
            	throw new ProtocolException(122, 0, (byte) 0);
            } catch (IOException e) {
            	throw new ProtocolException(120, 0, (byte) 0);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static {
        MultiME.classLoaded("fv");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fv");
    }

    public static void staticSuperCleaningRoutine() {
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
