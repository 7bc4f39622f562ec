/*
 * Stand-in for the app's back-end server (the sports-web and growthPlan-web services) and the
 * SMS gateway: a small in-memory HTTP server for the tests and the start. It is not the real
 * back end; it does the same work on its own state, seeded from seed.json.
 */
package server;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * HTTP/1.1 over a plain socket, one request a connection: the client matches header names
 * case by case ("Content-Type"), which the JDK's own server would rewrite.
 */
public class Server {

	public final Store store;
	/** the billing stand-in: tests set trades paid here */
	public final PayArea pay;
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final List<Area> areas = new ArrayList<Area>();

	private Server(int port) throws Exception {
		store = new Store();
		pay = new PayArea(store);
		CourseArea course = new CourseArea(store, pay);
		AccountArea account = new AccountArea(store);
		// one handler an area of endpoints
		areas.add(new PersonalArea(store, course, account));
		areas.add(account);
		areas.add(new SettingsArea(store));
		areas.add(new VenueArea(store, course));
		areas.add(new FriendArea(store));
		areas.add(new EstimateArea(store));
		areas.add(new HealthArea(store));
		areas.add(pay);
		areas.add(course);
		areas.add(new CircleArea(store));
		areas.add(new InviteArea(store));
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					pool.execute(() -> serve(client));
				} catch (Exception e) {
					// closed
				}
			}
		});
	}

	/** Starts a server on the port (0: any free one). */
	public static Server start(int port) throws Exception {
		return new Server(port);
	}

	/** The value for the gjtc.server setting. */
	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	/** The area of the given class, for a test to read its state. */
	public <T> T area(Class<T> type) {
		for (Area area : areas) {
			if (type.isInstance(area)) {
				return type.cast(area);
			}
		}
		return null;
	}

	public void stop() {
		try {
			socket.close();
		} catch (Exception ignored) {
		}
		pool.shutdownNow();
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int i = h.indexOf(':');
				headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
			}
			// Only a Content-Length body is read, so a chunked request arrives with an empty body,
			// while an HTTP/1.1 server must accept chunked bodies.
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			for (int n = 0; n < body.length;) {
				n += Math.max(0, in.read(body, n, body.length - n));
			}
			Reply reply = null;
			try {
				Request req = new Request(line[0], line[1], headers, body, store);
				for (Area area : areas) {
					synchronized (store) {
						reply = area.handle(req);
					}
					if (reply != null) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (reply == null) {
				reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " X\r\n");
			head.append("Content-Type: ").append(reply.type).append("\r\n");
			head.append("Content-Length: ").append(reply.body.length).append("\r\n");
			// Every reply closes its connection, so the keep-alive that HTTP/1.1 assumes by
			// default is never offered.
			head.append("Connection: close\r\n");
			reply.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
			OutputStream out = new BufferedOutputStream(c.getOutputStream());
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(reply.body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("UTF-8");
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
