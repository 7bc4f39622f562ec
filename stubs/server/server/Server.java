/*
 * Stand-in for the app's back-end server (the sports-web and growthPlan-web services) and the
 * SMS gateway: a small in-memory HTTP server for the tests and the start. It is not the real
 * back end; it does the same work on its own state, seeded from seed.json.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class Server {

	public final Store store;
	private final HttpServer http;
	private final List<Area> areas = new ArrayList<Area>();

	private Server(int port) throws Exception {
		store = new Store();
		// one handler an area of endpoints
		areas.add(new AccountArea(store));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts a server on the port (0: any free one). */
	public static Server start(int port) throws Exception {
		return new Server(port);
	}

	/** The value for the gjtc.server setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) {
		try {
			Request req = new Request(ex, readAll(ex.getRequestBody()), store);
			Reply reply = null;
			for (Area area : areas) {
				synchronized (store) {
					reply = area.handle(req);
				}
				if (reply != null) {
					break;
				}
			}
			if (reply == null) {
				reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
			reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server alone: java server.Server [port] */
	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("server at " + server.url());
	}

	static JSONObject json(String s) throws Exception {
		return new JSONObject(s.isEmpty() ? "{}" : s);
	}
}
