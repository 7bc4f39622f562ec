package server;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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
