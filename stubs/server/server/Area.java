/* Stand-in for the back end: the base of each area of its endpoints. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/** One area of the back end's endpoints; handle answers null for a path that is not its own. */
abstract class Area {

	protected final Store store;

	Area(Store store) {
		this.store = store;
	}

	abstract Reply handle(Request req) throws Exception;

	/** {"code":200,"message":"success","data":data} */
	static Reply ok(Object data) throws Exception {
		JSONObject o = new JSONObject().put("code", 200).put("message", "success");
		if (data != null) {
			o.put("data", data);
		}
		return Reply.json(o);
	}

	/** {"code":code,"message":message}: the back end's own error codes come with HTTP 200 */
	static Reply code(int code, String message) throws Exception {
		return Reply.json(new JSONObject().put("code", code).put("message", message));
	}

	/** {"code":401}: the answer where the client expects a signed-in user and the request has none */
	static Reply unauthorized() throws Exception {
		return code(401, "请重新登录");
	}

	/** the account's record as the client gets it: without its password hash and physique */
	static JSONObject shownUser(JSONObject user) throws Exception {
		JSONObject shown = new JSONObject(user.toString());
		shown.remove("password");
		shown.remove("physique");
		return shown;
	}

	/** The rows of page p (from 1), or null when the page is empty (the client's "all loaded"). */
	static JSONArray page(List<JSONObject> rows, int page, int size) {
		int from = (page - 1) * size;
		if (from < 0 || from >= rows.size()) {
			return null;
		}
		return new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** the item of the list with this "id", or null */
	static JSONObject find(JSONArray list, int id) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == id) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject find(List<JSONObject> list, int id) {
		for (JSONObject item : list) {
			if (item.optInt("id") == id) {
				return item;
			}
		}
		return null;
	}

	/** a copy of the list, the greatest "time" first */
	static List<JSONObject> newestFirst(List<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		sorted.sort(Comparator.comparingLong((JSONObject item) -> -item.optLong("time")));
		return sorted;
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}

	int userId(String username) {
		return store.users.get(username).optInt("id");
	}

	/** Keeps an uploaded file; answers the URL it is served at (GET upload/{name}). */
	String upload(Request req, byte[] file) {
		String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
		store.uploads.put(name, file);
		return "http://" + req.headers.get("host") + "/sports-web/upload/" + name;
	}

	/** great-circle distance in km */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
