/* Stand-in for the back end's user search (circle/friend/search). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

/** circle/friend/search: the users whose username or nickname matches the name searched for. */
class FriendArea extends Area {

	FriendArea(Store store) {
		super(store);
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("POST", "circle/friend/search")) {
			return req.user == null ? unauthorized() : search(req.json().optString("username"));
		}
		return null;
	}

	private Reply search(String name) throws Exception {
		JSONArray found = new JSONArray();
		for (JSONObject user : store.users.values()) {
			if (!name.isEmpty() && (user.getString("username").equals(name) || user.optString("nickname").contains(name))) {
				found.put(new JSONObject().put("id", user.getInt("id")).put("username", user.getString("username"))
						.put("nickname", user.optString("nickname")).put("picture", user.optString("picture"))
						.put("easemob", user.getString("easemob")));
			}
		}
		return ok(found);
	}
}
