/*
 * Acts as a second MSN user over raw sockets. The constructor asks the fixed port 1863 for a
 * notification server, signs in there with a Passport request sent through the web server as HTTP
 * proxy, and sends SYN. After that, ns and nsUntil read the notification connection. call or
 * answer opens the one switchboard connection that message, invite and sbUntil use. A single
 * counter numbers the commands sent on both connections.
 */
package unnamed;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/** A second MSN user, speaking the protocol by hand: what the other side of a chat sends. */
final class RawMsn {
	final String email;
	private final int web;
	BufferedReader ns, sb;
	OutputStream nsOut, sbOut;
	private int id = 1;

	RawMsn(String email, String password, int web) throws Exception {
		this.email = email;
		this.web = web;
		Socket d = new Socket("127.0.0.1", 1863);
		BufferedReader din = new BufferedReader(new InputStreamReader(d.getInputStream()));
		d.getOutputStream().write(("USR 1 TWN I " + email + "\r\n").getBytes());
		// In the reply, field 3 is host:port of the notification server, and only its port is used
		// because everything runs on 127.0.0.1.
		String[] xfr = din.readLine().split(" ");
		d.close();
		Socket n = new Socket("127.0.0.1", Integer.parseInt(xfr[3].split(":")[1]));
		ns = new BufferedReader(new InputStreamReader(n.getInputStream(), "UTF-8"));
		nsOut = n.getOutputStream();
		// The reply's text from offset 12 on is the challenge. For example, "USR 1 TWN S " is
		// exactly 12 characters while the id is a single digit.
		String challenge = ns("USR", "TWN I " + email).substring(12);
		HttpURLConnection c = (HttpURLConnection) new URL(PassportAuthenticator.URL)
				.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", web)));
		c.setRequestProperty("Authorization", "Passport1.4 sign-in=" + email + ",pwd=" + password + "," + challenge);
		// The ticket sent back is the text between the first and the last single quote of
		// Authentication-Info.
		String info = c.getHeaderField("Authentication-Info");
		ns("USR", "TWN S " + info.substring(info.indexOf("'") + 1, info.lastIndexOf("'")));
		// Only the first reply line to SYN is read; later lines stay buffered for nsUntil to skip.
		ns("SYN", "0 0");
	}

	/**
	 * Returns just the next line read, which may be some other notification if one arrived first.
	 */
	String ns(String command, String args) throws IOException {
		nsOut.write((command + " " + id++ + " " + args + "\r\n").getBytes("UTF-8"));
		return ns.readLine();
	}

	/** Reads notification lines until one starts with the prefix. */
	String nsUntil(String prefix) throws IOException {
		for (String line; (line = ns.readLine()) != null; ) if (line.startsWith(prefix)) return line;
		return null;
	}

	/**
	 * Sends without reading, so the server's answer waits in the reader until nsUntil or a later
	 * ns.
	 */
	void status(String status) throws IOException {
		nsOut.write(("CHG " + id++ + " " + status + " 0\r\n").getBytes());
	}

	/** Opens a switchboard and asks the contact into it; returns once the contact has joined. */
	void call(String contact) throws IOException {
		// In the XFR reply, field 3 is the switchboard address and field 5 is the auth string sent
		// back with USR.
		String[] xfr = ns("XFR", "SB").split(" ");
		open(xfr[3], "USR " + id++ + " " + email + " " + xfr[5]);
		sbOut.write(("CAL " + id++ + " " + contact + "\r\n").getBytes());
		sbUntil("JOI " + contact);
	}

	void invite(String contact) throws IOException {
		sbOut.write(("CAL " + id++ + " " + contact + "\r\n").getBytes());
	}

	/** Answers the ring that the notification server sent. */
	void answer() throws IOException {
		String[] rng = nsUntil("RNG").split(" ");
		// In the RNG line, field 1 is the session id, field 2 the address and field 4 the auth
		// string; ANS sends them back with this user's email.
		open(rng[2], "ANS " + id++ + " " + email + " " + rng[4] + " " + rng[1]);
	}

	private void open(String address, String first) throws IOException {
		Socket s = new Socket("127.0.0.1", Integer.parseInt(address.split(":")[1]));
		sb = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		sbOut = s.getOutputStream();
		sbOut.write((first + "\r\n").getBytes("UTF-8"));
		// The first reply to USR or ANS is read and dropped.
		sb.readLine();
	}

	void message(String headers, String body) throws IOException {
		byte[] p = (headers + "\r\n\r\n" + body).getBytes("UTF-8");
		// The MSG length counts the UTF-8 bytes of headers, blank line and body, so non-ASCII text
		// still matches it.
		sbOut.write(("MSG " + id++ + " U " + p.length + "\r\n").getBytes());
		sbOut.write(p);
	}

	/** Reads switchboard lines until one starts with the prefix; a MSG comes with its payload. */
	String sbUntil(String prefix) throws IOException {
		for (String line; (line = sb.readLine()) != null; ) {
			if (line.startsWith("MSG")) {
				// The last field of the MSG line is the payload length. That many chars are read,
				// in a loop because read may return fewer.
				char[] p = new char[Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1))];
				for (int n = 0; n < p.length; ) n += sb.read(p, n, p.length - n);
				line += "\n" + new String(p);
			}
			if (line.startsWith(prefix)) return line;
		}
		return null;
	}
}
