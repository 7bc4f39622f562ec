/* Stand-in for the back end's database: its state, kept in memory. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The back end's state, in memory: accounts, sessions and what seed.json holds. */
public class Store {

	/** what an operator would have entered: cities and districts, sports, venues, courses... */
	final JSONObject seed;
	/** accounts by username (the phone number); each keeps its MD5 password hash */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** uploaded files (avatars, circle and invite photos, binding photos) by name */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private int nextId = 1;

	Store() throws Exception {
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		seed = new JSONObject(new String(Server.readAll(in), StandardCharsets.UTF_8));
		JSONArray seeded = seed.getJSONArray("users");
		for (int i = 0; i < seeded.length(); i++) {
			addUser(seeded.getJSONObject(i));
		}
	}

	/** Gives the account an id and keeps it. */
	synchronized JSONObject addUser(JSONObject user) throws Exception {
		user.put("id", nextId++);
		if (!user.has("easemob")) {
			user.put("easemob", "gj" + user.getString("username"));
		}
		users.put(user.getString("username"), user);
		return user;
	}

	public synchronized String newSession(String username) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, username);
		return sid;
	}

	synchronized void endSession(String sid) {
		sessions.remove(sid);
	}

	public synchronized JSONObject sessionUser(String sid) {
		String username = sessions.get(sid);
		return username == null ? null : users.get(username);
	}

	synchronized JSONObject userById(int id) {
		for (JSONObject u : users.values()) {
			if (u.optInt("id") == id) {
				return u;
			}
		}
		return null;
	}
}
