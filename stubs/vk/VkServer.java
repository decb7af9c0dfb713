/*
 * Stand-in for the VK userapi over HTTP (hosts login.userapi.com and userapi.com on the WebServer
 * stand-in), for the users in its data file: "user EMAIL PASSWORD ID NAME ONLINE(0|1) [STATUS]",
 * "friend ID ID", "photo ID FILE" (FILE beside the data file, served as
 * http://userapi.com/photo/FILE). It answers auth (the email and pass posted in the body; a 302
 * whose location carries the session id, and the remixmid cookie; a refused password gets a
 * session id starting with '-'), friends, friends_online, history (count, inbox, read),
 * add_message, photos, the photos' images and logout.
 * Start: java vk.VkServer DATAFILE WEBPORT
 */
package vk;

import java.io.*;
import java.net.URLDecoder;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class VkServer implements HttpHandler {
	private final File data;
	public final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	final Map<String, List<String>> friends = new HashMap<String, List<String>>(), photos = new HashMap<String, List<String>>();
	/** Each user's messages: id, time, text, sender, read flag. */
	public final Map<String, List<String[]>> inbox = new HashMap<String, List<String[]>>();
	final Map<String, String> sessions = new HashMap<String, String>();
	private int nextMessage = 1;

	public VkServer(File data, web.WebServer web) throws IOException {
		this.data = data;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			String[] f = line.trim().split(" ", 7);
			if (f[0].equals("user")) {
				users.put(f[3], f);
				inbox.put(f[3], new ArrayList<String[]>());
			} else if (f[0].equals("friend")) {
				list(friends, f[1]).add(f[2]);
				list(friends, f[2]).add(f[1]);
			} else if (f[0].equals("photo")) {
				list(photos, f[1]).add(f[2]);
			}
		}
		in.close();
		web.route("login.userapi.com", this);
		web.route("userapi.com", this);
	}

	private static List<String> list(Map<String, List<String>> m, String key) {
		if (!m.containsKey(key)) m.put(key, new ArrayList<String>());
		return m.get(key);
	}

	/** Marks a user online or offline, as that user's own client would. */
	public synchronized void setOnline(String id, boolean online) {
		users.get(id)[5] = online ? "1" : "0";
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> fields(String query) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (query != null) for (String part : query.split("&")) {
			int eq = part.indexOf('=');
			q.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	public synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> q = fields(x.getRequestURI().getRawQuery());
		String me = sessions.get(q.get("sid"));
		byte[] body;
		if (path.equals("/auth") && "force".equals(q.get("login"))) {
			// the credentials come in the POST body, not in the URL
			Map<String, String> form = fields(new BufferedReader(new InputStreamReader(x.getRequestBody(), "UTF-8")).readLine());
			String[] u = null;
			for (String[] c : users.values()) if (c[1].equals(form.get("email")) && c[2].equals(form.get("pass"))) u = c;
			// A refused login gets the session id "-1" and no cookie; a granted session lasts
			// until logout removes it.
			String sid = u == null ? "-1" : Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
			if (u != null) sessions.put(sid, u[3]);
			x.getResponseHeaders().add("Location", "http://userapi.com/login_ok?sid=" + sid);
			if (u != null) x.getResponseHeaders().add("Set-Cookie", "remixmid=" + u[3] + "; path=/");
			x.sendResponseHeaders(302, -1);
			x.close();
			return;
		} else if (path.equals("/auth")) {
			sessions.remove(q.get("sid"));
			body = "ok".getBytes();
		} else if (path.startsWith("/photo/")) {
			body = java.nio.file.Files.readAllBytes(new File(data.getAbsoluteFile().getParentFile(), path.substring(7)).toPath());
		} else if (me == null) {
			x.sendResponseHeaders(403, -1);
			x.close();
			return;
		} else {
			body = data(q.get("act"), q, me).getBytes("UTF-8");
		}
		x.sendResponseHeaders(200, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	private String data(String act, Map<String, String> q, String me) {
		StringBuilder sb = new StringBuilder();
		if (act.equals("friends") || act.equals("friends_online")) {
			List<String> all = list(friends, q.get("id"));
			// A page runs from index from up to but not including to, clipped to the friend count;
			// for friends_online offline friends are dropped after paging, so a page can hold
			// fewer entries.
			int from = Integer.parseInt(q.get("from")), to = Math.min(all.size(), Integer.parseInt(q.get("to")));
			sb.append('[');
			for (int i = from; i < to; i++) {
				String[] f = users.get(all.get(i));
				if (act.equals("friends_online") && !f[5].equals("1")) continue;
				if (sb.length() > 1) sb.append(',');
				sb.append('[').append(json(f[3])).append(',').append(json(f[4])).append(',').append(json(f.length > 6 ? f[6] : ""))
						.append(',').append(f[5]).append(']');
			}
			return sb.append(']').toString();
		} else if (act.equals("history") && q.containsKey("read")) {
			for (String id : q.get("read").split("_")) for (String[] m : inbox.get(me)) if (m[0].equals(id)) m[4] = "1";
			return "{\"ok\":1}";
		} else if (act.equals("history") && q.containsKey("inbox")) {
			List<String[]> unread = new ArrayList<String[]>();
			// Each unread message is put at the front, so the list runs newest first and the inbox
			// count keeps the newest ones.
			for (String[] m : inbox.get(me)) if (m[4].equals("0")) unread.add(0, m);
			sb.append("{\"inbox\":{\"d\":[");
			for (int i = 0; i < Math.min(unread.size(), Integer.parseInt(q.get("inbox"))); i++) {
				String[] m = unread.get(i);
				sb.append(i > 0 ? "," : "").append('[').append(json(m[0])).append(',').append(json(m[1])).append(",[").append(json(m[2]))
						.append("],[").append(json(m[3])).append(',').append(json(users.get(m[3])[4])).append("],").append(json("")).append(',').append(json("1")).append(']');
			}
			return sb.append("]}}").toString();
		} else if (act.equals("history")) {
			int n = 0;
			for (String[] m : inbox.get(me)) if (m[4].equals("0")) n++;
			return "{\"nm\":" + n + "}";
		} else if (act.equals("add_message")) {
			// Posted text is stored HTML-escaped with line breaks as <br/>, so inbox replies carry
			// the escaped form.
			String text = q.get("message").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
			inbox.get(q.get("id")).add(new String[] { String.valueOf(nextMessage++), q.get("ts"), text, me, "0" });
			return "{\"ok\":1}";
		} else if (act.equals("photos")) {
			sb.append('[');
			List<String> mine = list(photos, q.get("id"));
			for (int i = 0; i < mine.size(); i++) {
				sb.append(i > 0 ? "," : "").append('[').append(json(String.valueOf(i + 1))).append(',').append(json("http://userapi.com/photo/" + mine.get(i))).append(']');
			}
			return sb.append(']').toString();
		}
		return "{}";
	}

	public static void main(String[] args) throws Exception {
		web.WebServer web = new web.WebServer(Integer.parseInt(args[1]));
		new VkServer(new File(args[0]), web);
		System.out.println("VK stand-in on the web stand-in at 127.0.0.1:" + web.port());
	}
}
