/* Stand-in for the back end's settings endpoints (apk, logout, videos, feedback, record upload). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Settings: the latest apk and its download, logout, teaching videos, feedback, uploaded sport records. */
public class SettingsArea extends Area {

	/** what users sent through common/feedback */
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** exercise records uploaded to growthPlan-web sport/record/add, with their username */
	public final List<JSONObject> records = new ArrayList<JSONObject>();
	/** the size of the apk it serves */
	public static int apkSize = 64 * 1024;

	SettingsArea(Store store) {
		super(store);
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("GET", "apk/lastest")) {
			return ok(store.seed.getJSONObject("apk"));
		}
		if (req.is("GET", "apk/download/*") && store.seed.getJSONObject("apk").getString("url").endsWith("/" + req.path)) {
			// the package: its bytes are the seeded version's manifest line, padded to a real size
			byte[] apk = new byte[apkSize];
			byte[] head = store.seed.getJSONObject("apk").toString().getBytes(StandardCharsets.UTF_8);
			System.arraycopy(head, 0, apk, 0, head.length);
			return new Reply(200, "application/octet-stream", apk);
		}
		if (req.is("GET", "user/logout")) {
			if (req.user == null) {
				return unauthorized();
			}
			store.endSession(req.session);
			return ok(null);
		}
		if (req.is("GET", "common/video")) {
			return ok(store.seed.getJSONArray("videos"));
		}
		if (req.is("GET", "common/video/file/*")) {
			// the seeded videos' files
			JSONArray videos = store.seed.getJSONArray("videos");
			for (int i = 0; i < videos.length(); i++) {
				if (videos.getJSONObject(i).getString("url").endsWith("/" + req.path)) {
					return Reply.mp4(4096);
				}
			}
			return null;
		}
		if (req.is("POST", "common/feedback")) {
			JSONObject body = req.json();
			if (body.optString("content").isEmpty()) {
				return code(400, "内容不能为空");
			}
			feedback.add(body);
			return ok(null);
		}
		if (req.is("POST", "sport/record/add")) {
			JSONObject body = req.json();
			JSONArray list = body.getJSONArray("records");
			for (int i = 0; i < list.length(); i++) {
				records.add(list.getJSONObject(i).put("username", body.getString("username")));
			}
			return ok(null);
		}
		return null;
	}
}
