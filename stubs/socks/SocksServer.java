/*
 * Stand-in for a SOCKS proxy, for runs and tests on this machine: SOCKS4 CONNECT and SOCKS5
 * CONNECT (by address or name), with or without a user and password; "4" refuses SOCKS5. A
 * target that can't be reached is answered with the protocol's refusal.
 * Start: java socks.SocksServer PORT [USER PASSWORD] [4]
 */
package socks;

import java.io.*;
import java.net.*;

public final class SocksServer implements Runnable {
	private final ServerSocket server;
	private final String user, password;
	private final boolean only4;

	public SocksServer(int port, String user, String password, boolean only4) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.user = user;
		this.password = password;
		this.only4 = only4;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				final Socket client = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}).start();
			}
		} catch (IOException closed) {
		}
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			int version = in.read();
			Socket target;
			if (version == 4) {
				in.read();
				int port = in.readUnsignedShort();
				byte[] ip = new byte[4];
				in.readFully(ip);
				while (in.read() > 0) {
				}
				target = connect(InetAddress.getByAddress(ip).getHostAddress(), port, out, new byte[] { 0, 91, 0, 0, 0, 0, 0, 0 });
				out.write(new byte[] { 0, 90, 0, 0, 0, 0, 0, 0 });
			} else if (version == 5 && !only4) {
				// The methods the client offers are read and ignored: the reply picks 2 when a
				// user is set and 0 otherwise, whereas RFC 1928 answers 0xFF when no offered
				// method is acceptable.
				byte[] methods = new byte[in.read()];
				in.readFully(methods);
				boolean login = user != null;
				out.write(new byte[] { 5, (byte) (login ? 2 : 0) });
				if (login) {
					in.read();
					byte[] u = new byte[in.read()];
					in.readFully(u);
					byte[] p = new byte[in.read()];
					in.readFully(p);
					boolean ok = user.equals(new String(u, "UTF-8")) && password.equals(new String(p, "UTF-8"));
					out.write(new byte[] { 1, (byte) (ok ? 0 : 1) });
					if (!ok) throw new IOException("refused");
				}
				// The command byte is not checked, so BIND and UDP ASSOCIATE are served as
				// CONNECT; any address type other than 3 is read as four IPv4 bytes, whereas RFC
				// 1928 also defines IPv6 (type 4) and reply 7 for unsupported commands.
				in.read();
				in.read();
				in.read();
				int type = in.read();
				String host;
				if (type == 3) {
					byte[] name = new byte[in.read()];
					in.readFully(name);
					host = new String(name, "UTF-8");
				} else {
					byte[] ip = new byte[4];
					in.readFully(ip);
					host = InetAddress.getByAddress(ip).getHostAddress();
				}
				target = connect(host, in.readUnsignedShort(), out, new byte[] { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 });
				out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
			} else {
				out.write(new byte[] { 5, (byte) 0xFF });
				throw new IOException("refused");
			}
			relay(target.getInputStream(), out, client, target);
			relay(in, target.getOutputStream(), client, target);
		} catch (Exception e) {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The target's connection; a target that can't be reached gets the refusal given. */
	private static Socket connect(String host, int port, OutputStream out, byte[] refusal) throws IOException {
		try {
			return new Socket(host, port);
		} catch (IOException e) {
			out.write(refusal);
			throw e;
		}
	}

	private static void relay(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
		new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					for (int n; (n = from.read(buffer)) > 0; ) {
						to.write(buffer, 0, n);
						to.flush();
					}
				} catch (IOException e) {
				}
				try {
					a.close();
					b.close();
				} catch (IOException e) {
				}
			}
		}).start();
	}

	public static void main(String[] args) throws Exception {
		boolean only4 = args[args.length - 1].equals("4");
		int n = args.length - (only4 ? 1 : 0);
		SocksServer s = new SocksServer(Integer.parseInt(args[0]), n > 2 ? args[1] : null, n > 2 ? args[2] : null, only4);
		System.out.println("SOCKS stand-in on 127.0.0.1:" + s.port());
		s.run();
	}
}
