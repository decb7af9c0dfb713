/*
 * Stand-in for the web hosts that the code asks over HTTP, reached through the HTTP proxy setting
 * (-Dhttp.proxyHost/-Dhttp.proxyPort): each request goes to the handler of the host its absolute
 * URL names. The MSN and VK stand-ins register their hosts here.
 */
package web;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class WebServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();

	public WebServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public synchronized void route(String host, HttpHandler handler) {
		hosts.put(host, handler);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		if (host == null) host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		HttpHandler handler;
		synchronized (this) {
			handler = hosts.get(host);
		}
		if (handler == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		} else {
			handler.handle(exchange);
		}
	}

	public void close() {
		server.stop(0);
	}
}
