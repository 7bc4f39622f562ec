/* Stand-in for the back end: an HTTP request as the server stand-in reads it. */
package server;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A request with its path after /sports-web/ or /growthPlan-web/ and its session's user. */
class Request {

	final String method;
	/** path after the service prefix, without leading or trailing slashes: "user/login" */
	final String path;
	final String[] parts;
	final Map<String, String> query = new HashMap<String, String>();
	final byte[] body;
	final Map<String, String> headers;
	/** the signed-in user's record, or null */
	final JSONObject user;
	final String session;

	Request(String method, String uri, Map<String, String> headers, byte[] body, Store store) throws Exception {
		this.method = method;
		this.headers = headers;
		int at = uri.indexOf('?');
		String p = (at < 0 ? uri : uri.substring(0, at)).replaceAll("/+", "/");
		p = p.replaceFirst("^/(sports-web|growthPlan-web)/", "/");
		// URLDecoder turns a '+' in the path into a space, though in a URI path '+' stands for a
		// literal plus.
		path = URLDecoder.decode(p.replaceAll("^/|/$", ""), "UTF-8");
		parts = path.split("/");
		String q = at < 0 ? null : uri.substring(at + 1);
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		this.body = body;
		String sid = null;
		String cookie = headers.get("cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) {
					sid = c.trim().substring("JSESSIONID=".length());
				}
			}
		}
		session = sid;
		user = sid == null ? null : store.sessionUser(sid);
	}

	String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	JSONObject json() throws Exception {
		return Server.json(text());
	}

	boolean multipart() {
		return headers.getOrDefault("content-type", "").startsWith("multipart/");
	}

	/** the JSON body, or the query's fields when the body is multipart (the files are its parts) */
	JSONObject fields() throws Exception {
		return multipart() ? new JSONObject(query) : json();
	}

	/** the contents of the multipart body's "file" parts, in order; none when the body is not multipart */
	List<byte[]> files() {
		List<byte[]> files = new ArrayList<byte[]>();
		if (!multipart()) {
			return files;
		}
		String boundary = headers.get("content-type").replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		for (int at = indexOf(body, delimiter, 0); at >= 0;) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
			if (new String(body, start, data - start, StandardCharsets.UTF_8).contains("name=\"file\"")) {
				files.add(Arrays.copyOfRange(body, data, next - 2));
			}
			at = next;
		}
		return files;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** "POST user/login" style match, with * for one path part */
	boolean is(String method, String pattern) {
		if (!this.method.equals(method)) {
			return false;
		}
		String[] want = pattern.split("/");
		if (want.length != parts.length) {
			return false;
		}
		for (int i = 0; i < want.length; i++) {
			if (!want[i].equals("*") && !want[i].equals(parts[i])) {
				return false;
			}
		}
		return true;
	}
}
