/*
 * Stand-in for the app's outside servers: one HTTP server on loopback that the tests and the
 * start command run. The code names fixed addresses (203.0.113.x); start() sets the JVM's
 * http.proxyHost/http.proxyPort to this server, so every request the app's transports make to
 * those hosts arrives here, and each stand-in server answers the paths it registered.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;

public final class StubServer {

	private static HttpServer server;
	/** Path prefix -> handler; the longest matching prefix answers. */
	private static final Map<String, HttpHandler> routes = new TreeMap<String, HttpHandler>();

	private StubServer() {
	}

	/** Starts the server once, installs every stand-in, points the JVM's HTTP proxy at it; gives the port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					dispatch(exchange);
				}
			});
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
			// stand-in servers: each registers its paths here
			AnalyticsServer.install();
			ActivationServer.install();
			ContentLog.install();
			ContentServer.install();
			ContentAccount.install();
			ContentReading.install();
			ContentDetail.install();
			ContentLists.install();
			SsoServer.install();
			PayServer.install();
			ContentWeb.install();
			ContentMusic.install();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		// the pay SDK's https host doesn't go through the proxy: the app's checkout reads this one
		System.setProperty("migupay.host", "http://127.0.0.1:" + port() + PayServer.PREFIX);
		return port();
	}

	public static int port() {
		return server.getAddress().getPort();
	}

	/** The handler registered for exactly this prefix, or null: a part that shares a path answers its own requests and hands the rest on to it. */
	static synchronized HttpHandler handler(String pathPrefix) {
		return routes.get(pathPrefix);
	}

	public static synchronized void route(String pathPrefix, HttpHandler handler) {
		routes.put(pathPrefix, handler);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		HttpHandler handler = null;
		int best = -1;
		synchronized (StubServer.class) {
			for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
				if (path.startsWith(e.getKey()) && e.getKey().length() > best) {
					best = e.getKey().length();
					handler = e.getValue();
				}
			}
		}
		try {
			if (handler == null) {
				reply(exchange, 404, "text/plain", "no stand-in for " + path);
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		reply(exchange, status, type, text.getBytes("UTF-8"));
	}

	public static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
