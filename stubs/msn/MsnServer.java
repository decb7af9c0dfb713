/*
 * Stand-in for the MSN servers, for runs and tests on this machine: the dispatch server (on the
 * port the code dials, 1863; the host name is pointed here by -Djdk.net.hosts.file), the
 * notification server, the switchboard, and the Passport ticket service (a host on the WebServer
 * stand-in). Its data file holds "user EMAIL PASSWORD NAME", "group EMAIL ID NAME",
 * "contact EMAIL CONTACT NAME LISTS [GROUP]" and "product ID KEY" lines. A wrong answer to its
 * challenge ends the session.
 * Start: java msn.MsnServer DATAFILE WEBPORT
 */
package msn;

import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class MsnServer implements HttpHandler {
	private final ServerSocket dispatch, notification, switchboard;
	final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	final List<String[]> groups = new ArrayList<String[]>(), contacts = new ArrayList<String[]>();
	String productId, productKey;
	final Map<String, String> tickets = new HashMap<String, String>();
	final Map<String, Ns> online = new HashMap<String, Ns>();
	final Map<String, String> sbCookies = new HashMap<String, String>();
	final Map<String, List<Sb>> rooms = new HashMap<String, List<Sb>>();
	private int next = 1000;

	public MsnServer(File data, web.WebServer web) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			String[] f = line.trim().split(" ");
			if (f[0].equals("user")) users.put(f[1], f);
			else if (f[0].equals("group")) groups.add(f);
			else if (f[0].equals("contact")) contacts.add(f);
			else if (f[0].equals("product")) { productId = f[1]; productKey = f[2]; }
		}
		in.close();
		InetAddress local = InetAddress.getByName("127.0.0.1");
		dispatch = new ServerSocket(1863, 50, local);
		notification = new ServerSocket(0, 50, local);
		switchboard = new ServerSocket(0, 50, local);
		accept(dispatch, 0);
		accept(notification, 1);
		accept(switchboard, 2);
		web.route("login.passport.com", this);
	}

	public void close() throws IOException {
		dispatch.close();
		notification.close();
		switchboard.close();
	}

	private void accept(final ServerSocket server, final int kind) {
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						new Thread(kind == 2 ? new Sb(s) : new Ns(s, kind == 0)).start();
					}
				} catch (IOException closed) {
				}
			}
		}).start();
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String encode(String name) throws UnsupportedEncodingException {
		return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}

	/** Passport: a ticket for a user whose password is right, for the challenge it signs. */
	public void handle(HttpExchange x) throws IOException {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		Map<String, String> f = new HashMap<String, String>();
		for (String part : auth.substring(auth.indexOf(' ') + 1).split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) f.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		String[] u = users.get(f.get("sign-in"));
		if (u == null || !u[2].equals(f.get("pwd"))) {
			x.sendResponseHeaders(401, -1);
		} else {
			String ticket = "t=" + Long.toHexString(new Random().nextLong());
			synchronized (this) {
				tickets.put(ticket, u[1]);
			}
			x.getResponseHeaders().add("Authentication-Info", "Passport1.4 da-status=success,from-PP='" + ticket + "'");
			x.sendResponseHeaders(200, -1);
		}
		x.close();
	}

	abstract class Connection implements Runnable {
		final Socket socket;
		final BufferedReader in;
		final OutputStream out;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = socket.getOutputStream();
		}

		synchronized void send(String line) throws IOException {
			out.write((line + "\r\n").getBytes("UTF-8"));
			out.flush();
		}

		synchronized void send(String line, String payload) throws IOException {
			byte[] p = payload.getBytes("UTF-8");
			out.write((line + " " + p.length + "\r\n").getBytes("UTF-8"));
			out.write(p);
			out.flush();
		}

		String payload(String[] c) throws IOException {
			char[] p = new char[Integer.parseInt(c[c.length - 1])];
			for (int n = 0; n < p.length; ) n += in.read(p, n, p.length - n);
			return new String(p);
		}

		public void run() {
			try {
				for (String line; (line = in.readLine()) != null; ) {
					if (line.length() > 0 && !command(line.split(" "))) break;
				}
			} catch (IOException e) {
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
				}
				closed();
			}
		}

		abstract boolean command(String[] c) throws IOException;

		abstract void closed();
	}

	/** The dispatch and notification servers: sign-in, lists, presence, challenges, switchboards. */
	final class Ns extends Connection {
		private final boolean dispatching;
		String email, status = "FLN";

		Ns(Socket socket, boolean dispatching) throws IOException {
			super(socket);
			this.dispatching = dispatching;
		}

		boolean command(String[] c) throws IOException {
			String cmd = c[0], id = c.length > 1 ? c[1] : "0";
			// This stub always answers MSNP11 MSNP10 CVR0, whatever versions the client offered; a
			// real dispatch server answers with the version it agrees to from the client's list.
			if (cmd.equals("VER")) send("VER " + id + " MSNP11 MSNP10 CVR0");
			else if (cmd.equals("CVR")) send("CVR " + id + " 7.0.0777 7.0.0777 7.0.0777 http://127.0.0.1 http://127.0.0.1");
			else if (cmd.equals("USR") && c[3].equals("I") && dispatching) {
				send("XFR " + id + " NS 127.0.0.1:" + notification.getLocalPort() + " 0 127.0.0.1:1863");
				return false;
			} else if (cmd.equals("USR") && c[3].equals("I")) {
				email = c[4];
				send("USR " + id + " TWN S lc=1033,id=507,tw=40,fs=1,ru=http%3A%2F%2Fmessenger%2Emsn%2Ecom,ct=" + System.currentTimeMillis() / 1000 + ",kpp=1,kv=5,ver=2.1.0173.1,tpf=" + md5(email));
			} else if (cmd.equals("USR")) {
				String who;
				synchronized (MsnServer.this) {
					who = tickets.remove(c[4]);
				}
				if (who == null || !who.equals(email)) {
					send("911 " + id);
					return false;
				}
				send("USR " + id + " OK " + email + " " + encode(users.get(email)[3]) + " 1 0");
			} else if (cmd.equals("SYN")) {
				List<String[]> mine = new ArrayList<String[]>(), theirs = new ArrayList<String[]>();
				for (String[] g : groups) if (g[1].equals(email)) mine.add(g);
				for (String[] k : contacts) if (k[1].equals(email)) theirs.add(k);
				// This stub sends the full group and contact lists on every SYN, whatever list
				// version the client already holds; the real server sends only the SYN line when
				// the client's version is current.
				send("SYN " + id + " " + c[2] + " " + c[3] + " " + theirs.size() + " " + mine.size());
				for (String[] g : mine) send("LSG " + encode(g[3]) + " " + g[2]);
				for (String[] k : theirs) send("LST N=" + k[2] + " F=" + encode(k[3]) + " C=" + md5(k[2]).substring(0, 12) + " " + k[4] + (k.length > 5 ? " " + k[5] : ""));
			} else if (cmd.equals("CHG")) {
				status = c[2];
				synchronized (MsnServer.this) {
					online.put(email, this);
				}
				send("CHG " + id + " " + status + " 0");
				for (String[] k : contacts) {
					Ns other = online.get(k[2]);
					if (k[1].equals(email) && other != null) send("ILN " + id + " " + other.status + " " + other.email + " " + encode(users.get(other.email)[3]));
				}
				presence("NLN " + status + " " + email + " " + encode(users.get(email)[3]) + " 0");
				challenge = String.valueOf(10000000 + new Random().nextInt(89999999));
				send("CHL 0 " + challenge);
			} else if (cmd.equals("QRY")) {
				String answer = payload(c);
				boolean right = c[2].equals(productId) && answer.equals(md5(challenge + productKey));
				send(right ? "QRY " + id : "540 " + id);
				if (!right) return false;
			} else if (cmd.equals("XFR")) {
				String cookie = Long.toHexString(new Random().nextLong());
				synchronized (MsnServer.this) {
					sbCookies.put(cookie, email);
				}
				send("XFR " + id + " SB 127.0.0.1:" + switchboard.getLocalPort() + " CKI " + cookie);
			} else if (cmd.equals("ADC")) {
				// This stub echoes ADC back unchanged and stores nothing, so a later SYN does not
				// list the new contact; the real server adds the contact to the user's list and
				// keeps it there.
				send(String.join(" ", c));
			} else if (cmd.equals("OUT")) {
				return false;
			}
			return true;
		}

		private String challenge;

		/** A change of this user's presence, to the users who have this user in a list. */
		void presence(String line) {
			for (String[] k : contacts) {
				Ns other = online.get(k[1]);
				if (k[2].equals(email) && other != null && other != this) {
					try {
						other.send(line);
					} catch (IOException e) {
					}
				}
			}
		}

		void closed() {
			if (email == null || dispatching) return;
			synchronized (MsnServer.this) {
				if (online.get(email) == this) online.remove(email);
				else return;
			}
			presence("FLN " + email);
		}
	}

	/** A switchboard connection: a conversation's messages, joins and leaves. */
	final class Sb extends Connection {
		String email, room;

		Sb(Socket socket) throws IOException {
			super(socket);
		}

		private List<Sb> others() {
			List<Sb> l = new ArrayList<Sb>();
			synchronized (MsnServer.this) {
				for (Sb s : rooms.get(room)) if (s != this) l.add(s);
			}
			return l;
		}

		private void enter(String who, String key) {
			email = who;
			room = key;
			synchronized (MsnServer.this) {
				if (!rooms.containsKey(room)) rooms.put(room, new ArrayList<Sb>());
				rooms.get(room).add(this);
			}
		}

		boolean command(String[] c) throws IOException {
			String cmd = c[0], id = c[1];
			if (cmd.equals("USR")) {
				String who;
				synchronized (MsnServer.this) {
					who = sbCookies.remove(c[3]);
				}
				if (who == null || !who.equals(c[2])) {
					send("911 " + id);
					return false;
				}
				enter(who, c[3]);
				send("USR " + id + " OK " + who + " " + encode(users.get(who)[3]));
			} else if (cmd.equals("CAL")) {
				Ns callee = online.get(c[2]);
				if (callee == null) {
					send("217 " + id);
					return true;
				}
				send("CAL " + id + " RINGING " + room);
				String credential = Long.toHexString(new Random().nextLong());
				synchronized (MsnServer.this) {
					sbCookies.put(credential, c[2] + " " + room);
				}
				callee.send("RNG " + room + " 127.0.0.1:" + switchboard.getLocalPort() + " CKI " + credential + " " + email + " " + encode(users.get(email)[3]));
			} else if (cmd.equals("ANS")) {
				String who;
				synchronized (MsnServer.this) {
					who = sbCookies.remove(c[3]);
				}
				if (who == null || !who.equals(c[2] + " " + c[4])) {
					send("911 " + id);
					return false;
				}
				enter(c[2], c[4]);
				for (Sb s : others()) {
					send("IRO " + id + " 1 1 " + s.email + " " + encode(users.get(s.email)[3]));
					s.send("JOI " + email + " " + encode(users.get(email)[3]));
				}
				send("ANS " + id + " OK");
			} else if (cmd.equals("MSG")) {
				String payload = payload(c);
				// This stub passes messages on with no ACK or NAK to the sender, whatever
				// acknowledgement type the MSG line asks for; a real switchboard acknowledges
				// messages sent with type A.
				for (Sb s : others()) s.send("MSG " + email + " " + encode(users.get(email)[3]), payload);
			} else if (cmd.equals("BYE") || cmd.equals("OUT")) {
				return false;
			}
			return true;
		}

		void closed() {
			if (room == null) return;
			for (Sb s : others()) {
				try {
					s.send("BYE " + email);
				} catch (IOException e) {
				}
			}
			synchronized (MsnServer.this) {
				rooms.get(room).remove(this);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		web.WebServer web = new web.WebServer(Integer.parseInt(args[1]));
		new MsnServer(new File(args[0]), web);
		System.out.println("MSN stand-in on 127.0.0.1:1863, Passport on the web stand-in at 127.0.0.1:" + web.port());
	}
}
