/*
 * Stand-in for the back end's invites (activity/...): invites with their photo, sign-ups and
 * comments, kept in memory; the seed's "invites" are the invites there at start.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class InviteArea extends Area {

	/**
	 * invites: id, createBy, title, introduction, sportId, sex, payType, beginTime, addressId,
	 * address, longitude, latitude, groupId, time, photo (url or null), members [{userId, time}],
	 * comments [{id, createBy, content, time}]
	 */
	private final List<JSONObject> invites = new ArrayList<JSONObject>();
	private int nextId = 1;

	InviteArea(Store store) throws Exception {
		super(store);
		JSONArray seeded = store.seed.optJSONArray("invites");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			JSONObject s = seeded.getJSONObject(i);
			JSONObject invite = newInvite(userId(s.getString("username")), s);
			long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s.getString("time")).getTime();
			invite.put("time", time);
			JSONArray members = s.optJSONArray("members");
			for (int j = 0; members != null && j < members.length(); j++) {
				invite.getJSONArray("members").put(new JSONObject().put("userId", userId(members.getString(j))).put("time", time));
			}
			JSONArray comments = s.optJSONArray("comments");
			for (int j = 0; comments != null && j < comments.length(); j++) {
				JSONObject c = comments.getJSONObject(j);
				invite.getJSONArray("comments").put(new JSONObject().put("id", nextId++)
						.put("createBy", userId(c.getString("username"))).put("content", c.getString("content")).put("time", time));
			}
		}
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (!req.path.equals("activity") && !req.path.startsWith("activity/")) {
			return null;
		}
		if (req.user == null) {
			return unauthorized();
		}
		int me = req.user.getInt("id");
		if (req.is("GET", "activity/comment/*/*/*")) {
			JSONObject invite = find(invites, Integer.parseInt(req.parts[2]));
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray comments = invite == null ? new JSONArray() : invite.getJSONArray("comments");
			for (int i = comments.length() - 1; i >= 0; i--) {
				JSONObject c = comments.getJSONObject(i);
				JSONObject from = store.userById(c.getInt("createBy"));
				list.add(new JSONObject().put("id", c.getInt("id")).put("picture", from.optString("picture"))
						.put("username", from.getString("username")).put("nickname", from.optString("nickname"))
						.put("createDate", date(c.getLong("time"))).put("content", c.getString("content")));
			}
			return ok(page(list, Integer.parseInt(req.parts[3]), Integer.parseInt(req.parts[4])));
		}
		if (req.is("GET", "activity/user/*/*/*")) {
			JSONObject invite = find(invites, Integer.parseInt(req.parts[2]));
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (invite != null) {
				list.add(member(invite, invite.getInt("createBy"), invite.getLong("time"), 1));
				JSONArray members = invite.getJSONArray("members");
				for (int i = 0; i < members.length(); i++) {
					list.add(member(invite, members.getJSONObject(i).getInt("userId"), members.getJSONObject(i).getLong("time"), 0));
				}
			}
			return ok(page(list, Integer.parseInt(req.parts[3]), Integer.parseInt(req.parts[4])));
		}
		if (req.is("GET", "activity/my/*/*/*") || req.is("GET", "activity/i/*/*/*")) {
			int userId = Integer.parseInt(req.parts[2]);
			boolean mine = req.parts[1].equals("my");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject invite : newestFirst(invites)) {
				if (mine ? invite.getInt("createBy") == userId : memberAt(invite, userId) >= 0) {
					list.add(shown(invite, me));
				}
			}
			return ok(page(list, Integer.parseInt(req.parts[3]), Integer.parseInt(req.parts[4])));
		}
		if (req.is("GET", "activity/*")) {
			JSONObject invite = find(invites, Integer.parseInt(req.parts[1]));
			return invite == null ? code(404, "邀约不存在") : ok(shown(invite, me));
		}
		if (req.is("POST", "activity") || req.is("POST", "activity/text")) {
			return publish(req, me);
		}
		JSONObject body = req.json();
		if (req.is("POST", "activity/search")) {
			return search(body, me);
		}
		if (req.is("POST", "activity/comment")) {
			JSONObject invite = find(invites, body.optInt("toId"));
			if (invite == null) {
				return code(404, "邀约不存在");
			}
			if (body.optString("content").isEmpty()) {
				return code(400, "评论内容不能为空");
			}
			int id = nextId++;
			invite.getJSONArray("comments").put(new JSONObject().put("id", id).put("createBy", me)
					.put("content", body.getString("content")).put("time", System.currentTimeMillis()));
			return ok(id);
		}
		if (req.is("DELETE", "activity")) {
			JSONObject invite = null;
			for (JSONObject i : invites) {
				if (i.getString("groupId").equals(body.optString("groupId"))) {
					invite = i;
				}
			}
			if (invite == null) {
				return code(404, "邀约不存在");
			}
			if (invite.getInt("createBy") != me || body.optInt("createBy") != me) {
				return code(403, "只能删除自己发布的邀约");
			}
			invites.remove(invite);
			return ok(null);
		}
		JSONObject invite = find(invites, body.optInt("activityId"));
		if (req.is("POST", "activity/user/create")) {
			if (body.optInt("userId") != me) {
				return code(403, "只能为自己报名");
			}
			if (invite == null) {
				return code(404, "邀约不存在");
			}
			int sex = invite.getInt("sex");
			if (invite.getInt("createBy") == me || memberAt(invite, me) >= 0) {
				return code(409, "已报名");
			}
			if (sex != 0 && sex != req.user.optInt("sex")) {
				return code(403, "性别不符合要求");
			}
			invite.getJSONArray("members").put(new JSONObject().put("userId", me).put("time", System.currentTimeMillis()));
			return ok(null);
		}
		if (req.is("DELETE", "activity/user/cancel")) {
			if (body.optInt("userId") != me) {
				return code(403, "只能取消自己的报名");
			}
			if (invite == null || memberAt(invite, me) < 0) {
				return code(404, "没有报名");
			}
			invite.getJSONArray("members").remove(memberAt(invite, me));
			return ok(null);
		}
		if (req.is("DELETE", "activity/user/remove/*")) {
			if (invite == null || Integer.parseInt(req.parts[3]) != me || invite.getInt("createBy") != me) {
				return code(403, "只有发起人能移除成员");
			}
			int at = memberAt(invite, body.optInt("userId"));
			if (at < 0) {
				return code(404, "不是成员");
			}
			invite.getJSONArray("members").remove(at);
			return ok(null);
		}
		return null;
	}

	/** the JSON body, or (with a photo) the query fields and the multipart part "file" */
	private Reply publish(Request req, int me) throws Exception {
		JSONObject fields = req.fields();
		if (fields.optInt("createBy") != me) {
			return code(403, "只能以自己的名义发布");
		}
		if (fields.optString("title").isEmpty() || find(store.seed.getJSONArray("sports"), fields.optInt("sportId")) == null) {
			return code(400, "请填写标题和项目");
		}
		JSONObject invite = newInvite(me, fields);
		for (byte[] file : req.files()) {
			invite.put("photo", upload(req, file));
		}
		return ok(invite.getInt("id"));
	}

	/** sportId, addressId: 0 for any; sex: 0 for any, else the invites open to that sex; nearest first from latitude/longitude, newest first without them */
	private Reply search(JSONObject body, int me) throws Exception {
		int sportId = body.optInt("sportId"), addressId = body.optInt("addressId"), sex = body.optInt("sex");
		final double lat = body.optDouble("latitude", 0), lng = body.optDouble("longitude", 0);
		List<JSONObject> list = newestFirst(invites);
		list.removeIf(i -> (sportId != 0 && i.optInt("sportId") != sportId) || (addressId != 0 && i.optInt("addressId") != addressId)
				|| (sex != 0 && i.optInt("sex") != 0 && i.optInt("sex") != sex));
		if (lat != 0 || lng != 0) {
			list.sort(Comparator.comparingDouble((JSONObject i) -> distance(lng, lat, i.optDouble("longitude"), i.optDouble("latitude"))));
		}
		JSONArray data = new JSONArray();
		for (JSONObject invite : list) {
			data.put(shown(invite, me));
		}
		return ok(data.length() == 0 ? null : data);
	}

	private JSONObject newInvite(int createBy, JSONObject f) throws Exception {
		JSONObject invite = new JSONObject().put("id", nextId++).put("createBy", createBy).put("title", f.optString("title"))
				.put("introduction", f.optString("introduction")).put("sportId", f.optInt("sportId")).put("sex", f.optInt("sex"))
				.put("payType", f.optInt("payType")).put("beginTime", f.optString("beginTime")).put("addressId", f.optInt("addressId"))
				.put("address", f.optString("address")).put("longitude", f.optDouble("longitude", 0))
				.put("latitude", f.optDouble("latitude", 0)).put("groupId", f.optString("groupId"))
				.put("time", System.currentTimeMillis()).put("members", new JSONArray()).put("comments", new JSONArray());
		invites.add(invite);
		return invite;
	}

	/** a list row and the details: joinType 2 for the creator, 1 signed up, 0 not */
	private JSONObject shown(JSONObject invite, int me) throws Exception {
		JSONObject author = store.userById(invite.getInt("createBy"));
		int joinType = invite.getInt("createBy") == me ? 2 : memberAt(invite, me) >= 0 ? 1 : 0;
		return new JSONObject().put("id", invite.getInt("id")).put("createBy", author.getInt("id"))
				.put("nickname", author.optString("nickname")).put("picture", author.optString("picture"))
				.put("title", invite.getString("title")).put("sportName", find(store.seed.getJSONArray("sports"), invite.getInt("sportId")).getString("projectName"))
				.put("sex", invite.getInt("sex")).put("payType", invite.getInt("payType"))
				.put("createDate", date(invite.getLong("time"))).put("beginTime", invite.getString("beginTime")).put("endTime", "")
				.put("address", invite.getString("address")).put("attachment", invite.opt("photo") == null ? JSONObject.NULL : invite.get("photo"))
				.put("groupId", invite.getString("groupId")).put("joinNum", invite.getJSONArray("members").length())
				.put("commentNum", invite.getJSONArray("comments").length()).put("joinType", joinType);
	}

	/** a members row; username is the chat account, which the creator removes from the group */
	private JSONObject member(JSONObject invite, int userId, long time, int memberType) throws Exception {
		JSONObject user = store.userById(userId);
		return new JSONObject().put("picture", user.optString("picture")).put("username", user.getString("easemob"))
				.put("createDate", date(time)).put("userId", userId).put("activityId", invite.getInt("id"))
				.put("memberType", memberType).put("nickname", user.optString("nickname"));
	}

	private static int memberAt(JSONObject invite, int userId) throws Exception {
		JSONArray members = invite.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getInt("userId") == userId) {
				return i;
			}
		}
		return -1;
	}
}
