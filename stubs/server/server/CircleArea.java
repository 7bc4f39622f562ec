/*
 * Stand-in for the back end's friend circle (circle/...): posts with their photos, comments and
 * praises, kept in memory; the seed's "circles" are the posts there at start.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CircleArea extends Area {

	/** posts, oldest first: id, createBy, content, photos (urls), longitude, latitude, time, comments, praises */
	private final List<JSONObject> moods = new ArrayList<JSONObject>();
	private int nextId = 1;

	CircleArea(Store store) throws Exception {
		super(store);
		JSONArray seeded = store.seed.optJSONArray("circles");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			JSONObject s = seeded.getJSONObject(i);
			JSONObject mood = newMood(userId(s.getString("username")), s.getString("content"), s.getDouble("longitude"),
					s.getDouble("latitude"));
			mood.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s.getString("time")).getTime());
			JSONArray comments = s.optJSONArray("comments");
			for (int j = 0; comments != null && j < comments.length(); j++) {
				JSONObject c = comments.getJSONObject(j);
				addComment(mood, userId(c.getString("username")), 0, c.getString("content"));
			}
			JSONArray praisers = s.optJSONArray("praises");
			for (int j = 0; praisers != null && j < praisers.length(); j++) {
				mood.getJSONArray("praises").put(new JSONObject().put("id", nextId++).put("createBy", userId(praisers.getString(j))));
			}
		}
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (!req.path.startsWith("circle/")) {
			return null;
		}
		if (req.user == null) {
			return unauthorized();
		}
		int me = req.user.getInt("id");
		if (req.is("GET", "circle/hot/*/*")) {
			List<JSONObject> list = newestFirst(moods);
			list.sort(Comparator.comparingInt((JSONObject m) -> -(m.optJSONArray("praises").length() + m.optJSONArray("comments").length())));
			return shownPage(list, req.parts[2], req.parts[3], me);
		}
		if (req.is("GET", "circle/my/*/*/*")) {
			return shownPage(byUser(Integer.parseInt(req.parts[2])), req.parts[3], req.parts[4], me);
		}
		if (req.is("GET", "circle/nearby/*/*/*/*")) {
			final double lng = Double.parseDouble(req.parts[2]), lat = Double.parseDouble(req.parts[3]);
			List<JSONObject> list = newestFirst(moods);
			list.sort(Comparator.comparingDouble((JSONObject m) -> distance(lng, lat, m.optDouble("longitude"), m.optDouble("latitude"))));
			return shownPage(list, req.parts[4], req.parts[5], me);
		}
		if (req.is("GET", "circle/*/*/*")) {
			return shownPage(byUser(Integer.parseInt(req.parts[1])), req.parts[2], req.parts[3], me);
		}
		if (req.is("POST", "circle/mood")) {
			return send(req, me);
		}
		JSONObject body = req.json();
		if (req.is("DELETE", "circle/mood")) {
			JSONObject mood = find(moods, body.optInt("id"));
			if (mood == null || mood.getInt("createBy") != me) {
				return code(403, "只能删除自己的说说");
			}
			moods.remove(mood);
			return ok(null);
		}
		if (req.is("POST", "circle/comment")) {
			JSONObject mood = find(moods, body.optInt("toId"));
			long toCommentId = body.optLong("toCommentId");
			if (mood == null || (toCommentId != 0 && comment(mood, toCommentId) == null)) {
				return code(404, "说说或评论不存在");
			}
			return ok(addComment(mood, me, toCommentId, body.optString("content")).getInt("id"));
		}
		if (req.is("DELETE", "circle/comment")) {
			for (JSONObject mood : moods) {
				JSONObject comment = comment(mood, body.optLong("id"));
				if (comment != null && comment.getInt("createBy") == me) {
					remove(mood.getJSONArray("comments"), comment);
					return ok(null);
				}
			}
			return code(403, "只能删除自己的评论");
		}
		if (req.is("POST", "circle/praise")) {
			JSONObject mood = find(moods, body.optInt("toId"));
			if (mood == null) {
				return code(404, "说说不存在");
			}
			JSONArray praises = mood.getJSONArray("praises");
			for (int i = 0; i < praises.length(); i++) {
				if (praises.getJSONObject(i).getInt("createBy") == me) {
					praises.remove(i);
					return ok(0);
				}
			}
			praises.put(new JSONObject().put("id", nextId++).put("createBy", me));
			return ok(1);
		}
		return null;
	}

	/** JSON body {userId, content, longitude, latitude}, or those in the query with the photos as multipart "file" parts */
	private Reply send(Request req, int me) throws Exception {
		JSONObject fields = req.fields();
		JSONObject mood = newMood(me, fields.optString("content"), fields.optDouble("longitude", 0), fields.optDouble("latitude", 0));
		for (byte[] file : req.files()) {
			mood.getJSONArray("photos").put(upload(req, file));
		}
		return ok(mood.getInt("id"));
	}

	private JSONObject newMood(int createBy, String content, double longitude, double latitude) throws Exception {
		JSONObject mood = new JSONObject().put("id", nextId++).put("createBy", createBy).put("content", content)
				.put("longitude", longitude).put("latitude", latitude).put("time", System.currentTimeMillis())
				.put("photos", new JSONArray()).put("comments", new JSONArray()).put("praises", new JSONArray());
		moods.add(mood);
		return mood;
	}

	private JSONObject addComment(JSONObject mood, int createBy, long toCommentId, String content) throws Exception {
		JSONObject comment = new JSONObject().put("id", nextId++).put("createBy", createBy).put("toCommentId", toCommentId)
				.put("content", content);
		mood.getJSONArray("comments").put(comment);
		return comment;
	}

	private List<JSONObject> byUser(int userId) {
		List<JSONObject> list = newestFirst(moods);
		list.removeIf(m -> m.optInt("createBy") != userId);
		return list;
	}

	/** one page of the posts as the client shows them */
	private Reply shownPage(List<JSONObject> list, String page, String rows, int me) throws Exception {
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject mood : list) {
			shown.add(shown(mood, me));
		}
		return ok(page(shown, Integer.parseInt(page), Integer.parseInt(rows)));
	}

	private JSONObject shown(JSONObject mood, int me) throws Exception {
		JSONObject author = store.userById(mood.getInt("createBy"));
		JSONArray photoUrls = mood.getJSONArray("photos");
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < photoUrls.length(); i++) {
			urls.add(photoUrls.getString(i));
		}
		long time = mood.getLong("time");
		JSONObject post = new JSONObject().put("id", mood.getInt("id")).put("createBy", author.getInt("id"))
				.put("username", author.getString("username")).put("nickname", author.optString("nickname"))
				.put("picture", author.optString("picture")).put("content", mood.getString("content"))
				.put("attachment", urls.isEmpty() ? JSONObject.NULL : String.join(",", urls))
				.put("time", date(time))
				.put("date", new SimpleDateFormat("MM-dd").format(time)).put("praiseStatus", 0);
		JSONArray comments = new JSONArray();
		JSONArray stored = mood.getJSONArray("comments");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject c = stored.getJSONObject(i);
			JSONObject from = store.userById(c.getInt("createBy"));
			JSONObject replied = comment(mood, c.getLong("toCommentId"));
			JSONObject to = replied == null ? author : store.userById(replied.getInt("createBy"));
			comments.put(new JSONObject().put("id", c.getInt("id")).put("username", from.getString("username"))
					.put("toCommentId", c.getLong("toCommentId")).put("content", c.getString("content"))
					.put("createBy", from.getInt("id")).put("nickname", from.optString("nickname"))
					.put("toNickname", to.optString("nickname"))
					.put("toCommentUsername", replied == null ? "" : to.getString("username"))
					.put("toCommentNickname", replied == null ? "" : to.optString("nickname")));
		}
		JSONArray praises = new JSONArray();
		stored = mood.getJSONArray("praises");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject p = stored.getJSONObject(i);
			JSONObject from = store.userById(p.getInt("createBy"));
			if (from.getInt("id") == me) {
				post.put("praiseStatus", 1);
			}
			praises.put(new JSONObject().put("id", p.getInt("id")).put("username", from.getString("username"))
					.put("toId", mood.getInt("id")).put("toUserId", author.getInt("id"))
					.put("toUsername", author.getString("username")).put("createBy", from.getInt("id"))
					.put("nickname", from.optString("nickname")).put("toNickname", author.optString("nickname")));
		}
		return post.put("comments", comments).put("praises", praises);
	}

	private static JSONObject comment(JSONObject mood, long id) throws Exception {
		JSONArray comments = mood.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			if (id != 0 && comments.getJSONObject(i).getLong("id") == id) {
				return comments.getJSONObject(i);
			}
		}
		return null;
	}

	private static void remove(JSONArray array, JSONObject item) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == item) {
				array.remove(i);
				return;
			}
		}
	}
}
