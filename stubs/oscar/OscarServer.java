/*
 * Stand-in for an OSCAR (ICQ) server, for runs and tests on this machine. It keeps its users in a
 * small data file ("user uin password nick [first last email]", "item owner type gid iid name
 * [alias]", "version owner n"; the version counts the edits of groups and contacts) and answers what clients send: the plain and the challenge
 * sign-in, the stored roster and its version, roster edits, status and capabilities, presence
 * of a user's contacts, messages, typing and plug-in messages between its users, profile get,
 * save and search, own nick, and buddy icons (a file "uin.png" beside the data file), over OSCAR
 * and, once serveIcons is called, over HTTP as api.oscar.aol.com on the WebServer stand-in.
 * Start: java oscar.OscarServer PORT DATAFILE
 */
package oscar;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.*;

public final class OscarServer implements Runnable {
	static final byte[] ROAST = { -13, 38, -127, -60, 57, -122, -37, -110, 113, -93, -71, -26, 83, 122, -107, 124 };
	private final ServerSocket server;
	private final File data;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Session> online = new HashMap<String, Session>();
	final Map<String, String> cookies = new HashMap<String, String>();

	public static final class User {
		public String uin, password, nick, first = "", last = "", email = "", note = "";
		int version = 1, status;
		public List<Item> items = new ArrayList<Item>();
		byte[] caps = new byte[0], dc = new byte[0];
	}

	public static final class Item {
		public String name, alias;
		public int type, gid, iid;
	}

	public OscarServer(int port, File data) throws IOException {
		this.data = data;
		server = new ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
		load();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The folder of the data file, where the users' icons are. */
	public File dataFolder() {
		return data.getAbsoluteFile().getParentFile();
	}

	/** Serves the buddy icons at http://api.oscar.aol.com/expressions/get?...&t=UIN. */
	public void serveIcons(web.WebServer web) {
		web.route("api.oscar.aol.com", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange x) throws IOException {
				String query = x.getRequestURI().getQuery();
				File icon = new File(dataFolder(), query.substring(query.lastIndexOf("t=") + 2) + ".png");
				byte[] png = icon.exists() ? java.nio.file.Files.readAllBytes(icon.toPath()) : new byte[0];
				x.sendResponseHeaders(icon.exists() ? 200 : 404, png.length == 0 ? -1 : png.length);
				x.getResponseBody().write(png);
				x.close();
			}
		});
	}

	public synchronized User user(String uin) {
		return users.get(uin);
	}

	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			String[] f = line.trim().split(" ");
			if (f[0].equals("user")) {
				User u = new User();
				u.uin = f[1];
				u.password = f[2];
				u.nick = f[3];
				if (f.length > 6) { u.first = f[4]; u.last = f[5]; u.email = f[6]; }
				users.put(u.uin, u);
			} else if (f[0].equals("item")) {
				Item i = new Item();
				i.type = Integer.parseInt(f[2]);
				i.gid = Integer.parseInt(f[3]);
				i.iid = Integer.parseInt(f[4]);
				i.name = f.length > 5 ? f[5] : "";
				i.alias = f.length > 6 ? f[6] : null;
				users.get(f[1]).items.add(i);
			} else if (f[0].equals("version")) {
				users.get(f[1]).version = Integer.parseInt(f[2]);
			}
		}
		in.close();
	}

	synchronized void save() throws IOException {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(data), "UTF-8"));
		for (User u : users.values()) {
			out.println("user " + u.uin + " " + u.password + " " + u.nick + " " + u.first + " " + u.last + " " + u.email);
			for (Item i : u.items) out.println("item " + u.uin + " " + i.type + " " + i.gid + " " + i.iid + " " + i.name + (i.alias == null ? "" : " " + i.alias));
			out.println("version " + u.uin + " " + u.version);
		}
		out.close();
	}

	public void run() {
		try {
			while (true) {
				final Socket s = server.accept();
				new Thread(new Session(s)).start();
			}
		} catch (IOException closed) {
		}
	}

	public void close() throws IOException {
		server.close();
		for (Session s : new ArrayList<Session>(online.values())) s.close();
	}

	public static void main(String[] args) throws Exception {
		OscarServer s = new OscarServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("OSCAR stand-in on 127.0.0.1:" + s.port());
		s.run();
	}

	static byte[] md5(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (byte[] p : parts) md.update(p);
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] utf(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static int u16(byte[] b, int o) {
		return (b[o] & 255) << 8 | b[o + 1] & 255;
	}

	static int le16(byte[] b, int o) {
		return b[o] & 255 | (b[o + 1] & 255) << 8;
	}

	static long u32(byte[] b, int o) {
		return (long) u16(b, o) << 16 | u16(b, o + 2);
	}

	/** The fields of a type-length-value list. */
	static Map<Integer, byte[]> tlvs(byte[] b, int o, int end) {
		Map<Integer, byte[]> m = new LinkedHashMap<Integer, byte[]>();
		while (o + 4 <= end) {
			int len = u16(b, o + 2);
			m.put(u16(b, o), Arrays.copyOfRange(b, o + 4, o + 4 + len));
			o += 4 + len;
		}
		return m;
	}

	static final class Out extends ByteArrayOutputStream {
		Out s(int v) { write(v >> 8); write(v); return this; }
		Out le(int v) { write(v); write(v >> 8); return this; }
		Out i(long v) { s((int) (v >> 16)); return s((int) v); }
		Out b(int v) { write(v); return this; }
		Out bytes(byte[] b) { write(b, 0, b.length); return this; }
		Out tlv(int type, byte[] v) { return s(type).s(v.length).bytes(v); }
		Out lnts(String v) { byte[] b = utf(v); le(b.length + 1).bytes(b); return b(0); }
		Out str8(String v) { byte[] b = utf(v); return b(b.length).bytes(b); }
	}

	/** One client connection: a sign-in server connection or a signed-in (BOS) one. */
	final class Session implements Runnable {
		private final Socket socket;
		private final DataInputStream in;
		private final OutputStream out;
		private int seq;
		private String challengeKey, challengeUser;
		User user;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		synchronized void flap(int channel, byte[] body) throws IOException {
			byte[] h = { 42, (byte) channel, (byte) (seq >> 8), (byte) seq++, (byte) (body.length >> 8), (byte) body.length };
			out.write(h);
			out.write(body);
			out.flush();
		}

		void snac(int family, int subtype, byte[] body) throws IOException {
			// Every SNAC goes out with flags 0 and request id 0, whereas a real OSCAR server
			// echoes the request id of the SNAC it answers.
			flap(2, new Out().s(family).s(subtype).s(0).i(0).bytes(body).toByteArray());
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			try {
				flap(1, new byte[] { 0, 0, 0, 1 });
				byte[] h = new byte[6];
				while (true) {
					in.readFully(h);
					byte[] body = new byte[u16(h, 4)];
					in.readFully(body);
					if (h[1] == 1) signOn(body);
					else if (h[1] == 2) snac(u16(body, 0), u16(body, 2), body, (u16(body, 4) & 0x8000) != 0 ? 12 + u16(body, 10) : 10);
					else if (h[1] == 4) break;
				}
			} catch (IOException e) {
			} finally {
				close();
				if (user != null) {
					synchronized (OscarServer.this) {
						if (online.get(user.uin) == this) online.remove(user.uin);
					}
					presence(user, false);
				}
			}
		}

		private void signOn(byte[] b) throws IOException {
			Map<Integer, byte[]> f = tlvs(b, 4, b.length);
			if (f.containsKey(6)) {
				String uin = cookies.remove(new String(f.get(6), "ISO-8859-1"));
				if (uin == null) throw new IOException("bad cookie");
				user = user(uin);
				synchronized (OscarServer.this) {
					online.put(uin, this);
				}
				snac(1, 3, new Out().s(1).s(2).s(3).s(4).s(19).s(21).toByteArray());
			} else if (f.containsKey(1)) {
				String uin = new String(f.get(1), "UTF-8");
				byte[] p = f.get(2);
				for (int i = 0; i < p.length; i++) p[i] ^= ROAST[i % ROAST.length];
				User u = user(uin);
				Out reply = new Out().tlv(1, utf(uin));
				if (u != null && u.password.equals(new String(p, "UTF-8"))) {
					reply.tlv(5, utf(address())).tlv(6, cookie(uin));
				} else {
					reply.tlv(4, utf("http://127.0.0.1/")).tlv(8, new byte[] { 0, 5 });
				}
				flap(4, reply.toByteArray());
			}
		}

		private String address() {
			return "127.0.0.1:" + server.getLocalPort();
		}

		private byte[] cookie(String uin) throws IOException {
			String c = Long.toHexString(new Random().nextLong());
			cookies.put(c, uin);
			return c.getBytes("ISO-8859-1");
		}

		private void snac(int family, int sub, byte[] b, int at) throws IOException {
			int end = b.length;
			switch (family << 8 | sub) {
			case 0x1706: {
				challengeUser = new String(tlvs(b, at, end).get(1), "UTF-8");
				challengeKey = String.valueOf(1000000000L + new Random().nextInt(999999999));
				snac(23, 7, new Out().s(challengeKey.length()).bytes(utf(challengeKey)).toByteArray());
				break;
			}
			case 0x1702: {
				Map<Integer, byte[]> f = tlvs(b, at, end);
				User u = user(challengeUser);
				Out reply = new Out().tlv(1, utf(challengeUser));
				if (u != null && challengeKey != null && Arrays.equals(f.get(0x25), md5(utf(challengeKey), md5(utf(u.password)), utf("AOL Instant Messenger (SM)")))) {
					reply.tlv(5, utf(address())).tlv(6, cookie(u.uin));
					snac(23, 3, reply.toByteArray());
					flap(4, new byte[0]);
				} else {
					snac(23, 3, reply.tlv(8, new byte[] { 0, 5 }).toByteArray());
				}
				break;
			}
			case 0x0117:
				snac(1, 0x18, Arrays.copyOfRange(b, at, end));
				snac(1, 0x13, new Out().s(4).toByteArray());
				break;
			case 0x0106:
				// The rate reply carries a class count of zero, whereas a real OSCAR server lists
				// its rate classes and their limits here.
				snac(1, 7, new Out().s(0).toByteArray());
				break;
			case 0x011E: {
				Map<Integer, byte[]> f = tlvs(b, at, end);
				if (f.containsKey(6)) user.status = (int) u32(f.get(6), 0) & 0xFFFF;
				if (f.containsKey(0x0C)) user.dc = f.get(0x0C);
				if (f.containsKey(0x1D)) {
					byte[] v = f.get(0x1D);
					user.note = new String(v, 6, u16(v, 4), "UTF-8");
				}
				presence(user, true);
				break;
			}
			case 0x0204: {
				Map<Integer, byte[]> f = tlvs(b, at, end);
				if (f.containsKey(5)) user.caps = f.get(5);
				presence(user, true);
				break;
			}
			case 0x0102:
				for (Item i : items(0)) {
					Session s = online.get(i.name);
					if (s != null) snac(3, 11, info(s.user));
				}
				snac(1, 15, info(user));
				presence(user, true);
				break;
			case 0x1304:
				roster();
				break;
			case 0x1305:
				// The first four bytes, which are a modification time in real OSCAR, are compared
				// with the stub's edit counter, and the item count that follows them is ignored;
				// roster() likewise sends that counter where a real list carries its last
				// modification time.
				if (u32(b, at) == user.version) snac(19, 15, Arrays.copyOfRange(b, at, end));
				else roster();
				break;
			case 0x1308:
			case 0x1309:
			case 0x130A:
				edit(sub, b, at, end);
				break;
			case 0x1316:
				user.nick = new String(b, at + 1, b[at] & 255, "UTF-8");
				save();
				break;
			case 0x0406:
			case 0x0414:
				forward(sub, b, at);
				break;
			case 0x1502:
				meta(b, at);
				break;
			case 0x1004: {
				String uin = new String(b, at + 2, u16(b, at), "UTF-8");
				File icon = new File(dataFolder(), uin + ".png");
				if (icon.exists()) {
					byte[] png = java.nio.file.Files.readAllBytes(icon.toPath());
					// The reply holds only the uin, with a two-byte length, and the PNG with its
					// length; it leaves out the flags, icon id and hash that a real OSCAR icon
					// reply carries.
					snac(16, 5, new Out().s(utf(uin).length).bytes(utf(uin)).s(png.length).bytes(png).toByteArray());
				}
				break;
			}
			}
		}

		private List<Item> items(int type) {
			List<Item> l = new ArrayList<Item>();
			synchronized (OscarServer.this) {
				for (Item i : user.items) if (i.type == type) l.add(i);
			}
			return l;
		}

		private void roster() throws IOException {
			Out o = new Out().b(0);
			synchronized (OscarServer.this) {
				o.s(user.items.size());
				for (Item i : user.items) {
					Out t = new Out();
					if (i.alias != null) t.tlv(305, utf(i.alias));
					byte[] tb = t.toByteArray();
					o.s(utf(i.name).length).bytes(utf(i.name)).s(i.gid).s(i.iid).s(i.type).s(tb.length).bytes(tb);
				}
				o.i(user.version);
			}
			snac(19, 6, o.toByteArray());
		}

		private void edit(int sub, byte[] b, int at, int end) throws IOException {
			Out ack = new Out();
			boolean changed = false;
			synchronized (OscarServer.this) {
				while (at < end) {
					Item e = new Item();
					int len = u16(b, at);
					e.name = new String(b, at + 2, len, "UTF-8");
					at += 2 + len;
					e.gid = u16(b, at);
					e.iid = u16(b, at + 2);
					e.type = u16(b, at + 4);
					int tl = u16(b, at + 6);
					byte[] alias = tlvs(b, at + 8, at + 8 + tl).get(305);
					e.alias = alias == null ? null : new String(alias, "UTF-8");
					at += 8 + tl;
					Item found = null;
					for (Item i : user.items) {
						if (i.type == e.type && i.gid == e.gid && (e.type == 1 || i.iid == e.iid)) found = i;
					}
					if (sub == 8 && found == null) user.items.add(e);
					else if (sub == 10 && found != null) user.items.remove(found);
					else if (sub == 9 && found != null) { found.name = e.name; found.alias = e.alias; }
					else if (sub == 9 && e.type == 4) user.items.add(e);
					else { ack.s(sub == 8 ? 3 : 2); continue; }
					ack.s(0);
					if (e.type <= 1) changed = true;
				}
				if (changed) user.version++;
				save();
			}
			snac(19, 14, ack.toByteArray());
		}

		/** A message or typing notice to another signed-in user, as that user receives it. */
		private void forward(int sub, byte[] b, int at) throws IOException {
			boolean typing = sub == 0x14;
			int nl = typing ? u16(b, at + 10) : b[at + 10] & 255;
			int name = at + 10 + (typing ? 2 : 1);
			Session to = online.get(new String(b, name, nl, "UTF-8"));
			// A message or typing notice to someone who is not signed in is dropped without any
			// reply, whereas a real OSCAR server answers with an error SNAC.
			if (to == null) return;
			Out o = new Out().bytes(Arrays.copyOfRange(b, at, at + 10));
			if (typing) o.s(utf(user.uin).length).bytes(utf(user.uin));
			else o.str8(user.uin).s(0).s(0);
			o.bytes(Arrays.copyOfRange(b, name + nl, b.length));
			to.snac(4, sub == 6 ? 7 : 0x14, o.toByteArray());
		}

		/** The presence of a user: status, capabilities and direct-connection fields. */
		private byte[] info(User u) {
			File icon = new File(dataFolder(), u.uin + ".png");
			Out o = new Out().str8(u.uin).s(0).s(icon.exists() ? 4 : 3);
			o.tlv(6, new Out().s(0).s(u.status).toByteArray()).tlv(0x0D, u.caps).tlv(0x0C, u.dc);
			// The hash is the MD5 of the uin's text followed by the file's length in decimal, not
			// of the icon's bytes as in real OSCAR; for uin 12345 and a 2048-byte file it is the
			// MD5 of "123452048", so it changes only when the file size does.
			if (icon.exists()) o.tlv(0x1D, new Out().s(1).b(1).b(16).bytes(md5(utf(u.uin + icon.length()))).toByteArray());
			return o.toByteArray();
		}

		private void presence(User u, boolean on) {
			List<Session> watchers = new ArrayList<Session>();
			synchronized (OscarServer.this) {
				for (Session s : online.values()) {
					if (s == this || s.user == null) continue;
					for (Item i : s.user.items) if (i.type == 0 && i.name.equals(u.uin)) watchers.add(s);
				}
			}
			for (Session s : watchers) {
				try {
					if (on) s.snac(3, 11, info(u));
					else s.snac(3, 12, new Out().str8(u.uin).s(0).s(0).toByteArray());
				} catch (IOException e) {
				}
			}
		}

		/** The ICQ requests inside family 0x15: profile get (1202), save (3130) and search (1375). */
		private void meta(byte[] b, int at) throws IOException {
			int p = at + 4 + 10;
			int seq = le16(b, at + 12);
			if (p + 2 > b.length) return;
			int kind = le16(b, p);
			p += 2;
			if (kind == 1202) {
				User u = user(String.valueOf(u32le(b, p)));
				if (u == null) return;
				metaReply(seq, new Out().le(200).b(10).lnts(u.nick).lnts(u.first).lnts(u.last).lnts(u.email).lnts("").lnts("").lnts("").lnts("").lnts("").lnts(""));
				metaReply(seq, new Out().le(210).b(10).lnts(u.note).lnts("").lnts("").lnts("").lnts("").lnts("").le(0).lnts("").lnts("").lnts(""));
				metaReply(seq, new Out().le(220).b(10).le(0).b(0).lnts("").le(0).b(0).b(0));
				metaReply(seq, new Out().le(230).b(10).lnts("en"));
				metaReply(seq, new Out().le(240).b(10).b(0));
			} else if (kind == 3130) {
				Map<Integer, String> f = leFields(b, p);
				if (f.containsKey(340)) user.nick = f.get(340);
				if (f.containsKey(320)) user.first = f.get(320);
				if (f.containsKey(330)) user.last = f.get(330);
				if (f.containsKey(350)) user.email = f.get(350);
				save();
				metaReply(seq, new Out().le(3135).b(10));
			} else if (kind == 1375) {
				Map<Integer, String> f = leFields(b, p);
				List<User> found = new ArrayList<User>();
				synchronized (OscarServer.this) {
					for (User u : users.values()) {
						if (f.containsKey(0x0136) && !f.get(0x0136).equals(u.uin)) continue;
						if (f.containsKey(0x0154) && !u.nick.equalsIgnoreCase(f.get(0x0154))) continue;
						if (f.containsKey(0x0140) && !u.first.equalsIgnoreCase(f.get(0x0140))) continue;
						if (f.containsKey(0x014A) && !u.last.equalsIgnoreCase(f.get(0x014A))) continue;
						found.add(u);
					}
				}
				if (found.isEmpty()) metaReply(seq, new Out().s(0xAE01).b(0x32));
				for (int i = 0; i < found.size(); i++) {
					User u = found.get(i);
					Out o = new Out().s(i == found.size() - 1 ? 0xAE01 : 0xA401).b(10).le(0);
					o.write(new byte[] { (byte) Long.parseLong(u.uin), (byte) (Long.parseLong(u.uin) >> 8), (byte) (Long.parseLong(u.uin) >> 16), (byte) (Long.parseLong(u.uin) >> 24) }, 0, 4);
					for (String s : new String[] { u.nick, u.first, u.last, u.email }) o.le(utf(s).length).bytes(utf(s));
					o.b(0).le(u.status).b(0).le(0);
					metaReply(seq, o);
				}
			}
		}

		private long u32le(byte[] b, int o) {
			return le16(b, o) | (long) le16(b, o + 2) << 16;
		}

		/** Little-endian fields whose values are strings with a length and a closing zero. */
		private Map<Integer, String> leFields(byte[] b, int p) throws IOException {
			Map<Integer, String> f = new HashMap<Integer, String>();
			while (p + 4 <= b.length) {
				int type = le16(b, p), len = le16(b, p + 2);
				if (type == 0x0136 && len == 4) f.put(type, String.valueOf(u32le(b, p + 4)));
				else if (len >= 3 && le16(b, p + 4) == len - 2) f.put(type, new String(b, p + 6, len - 3, "UTF-8"));
				p += 4 + len;
			}
			return f;
		}

		private void metaReply(int seq, Out payload) throws IOException {
			byte[] d = payload.toByteArray();
			Out o = new Out().s(1).s(10 + d.length).le(8 + d.length);
			long uin = Long.parseLong(user.uin);
			o.le((int) uin).le((int) (uin >> 16)).le(2010).le(seq).bytes(d);
			snac(21, 3, o.toByteArray());
		}
	}
}
