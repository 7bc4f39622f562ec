package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The myself tab: avatar and nickname, a new phone number by SMS code, my orders and refunds,
 * my favourite courses and coaches (venue favourites, type 2, are VenueArea's) and my activities.
 * Orders and favourites are Store's shared lists; activities and the seeded orders and favourites
 * come from seed.json's "personal" key.
 */
class PersonalArea extends Area {

	/** an SMS code lives this long, as the client's countdown */
	static final long CODE_MILLIS = 120 * 1000;

	/** activities: createBy, members (user ids who joined) and the fields the lists show */
	private final List<JSONObject> activities = new ArrayList<JSONObject>();
	/** SMS codes by phone: code and sent (ms) */
	private final Map<String, JSONObject> codes = new HashMap<String, JSONObject>();
	/** uploaded avatars by file name */
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Random random = new Random();

	PersonalArea(Store store) throws Exception {
		super(store);
		JSONObject seed = store.seed.optJSONObject("personal");
		if (seed != null) {
			addAll(store.orders, seed.optJSONArray("orders"));
			addAll(store.favorites, seed.optJSONArray("favorites"));
			addAll(activities, seed.optJSONArray("activities"));
		}
	}

	private static void addAll(List<JSONObject> list, JSONArray array) throws Exception {
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("GET", "upload/*")) {
			byte[] picture = pictures.get(req.parts[1]);
			return picture == null ? null : new Reply(200, "image/jpeg", picture);
		}
		boolean mine = req.is("POST", "user/picture") || req.is("POST", "user/picture/text")
				|| req.is("POST", "user/phone/*") || req.is("POST", "user/phone/*/*")
				|| req.is("GET", "user/order/*/*/*") || (req.is("GET", "user/favorite/*/*/*/*") && !req.parts[3].equals("2"))
				|| req.is("GET", "activity/my/*/*/*") || req.is("GET", "activity/i/*/*/*")
				|| req.is("POST", "project/pay/refund") || (req.is("GET", "project/*") && req.query.containsKey("orderId"))
				|| (req.is("POST", "user/code") && req.user != null);
		if (!mine) {
			return null;
		}
		if (req.user == null) {
			return unauthorized();
		}
		if (req.is("POST", "user/picture")) {
			return picture(req);
		}
		if (req.is("POST", "user/picture/text")) {
			req.user.put("nickname", req.json().getString("nickname"));
			return ok(new JSONObject().put("nickname", req.user.get("nickname")).put("picture", req.user.optString("picture")));
		}
		if (req.is("POST", "user/phone/*")) {
			return sendCode(req.parts[2]);
		}
		if (req.is("POST", "user/code")) {
			// a new code for the number being bound (the verify screen's "re-acquire")
			return sendCode(req.json().getString("username"));
		}
		if (req.is("POST", "user/phone/*/*")) {
			return bindPhone(req, req.parts[2], req.parts[3]);
		}
		if (req.is("GET", "user/order/*/*/*")) {
			return page(mineOf(store.orders, req.parts[2], null), req.parts[3], req.parts[4]);
		}
		if (req.is("GET", "user/favorite/*/*/*/*")) {
			return page(mineOf(store.favorites, req.parts[2], req.parts[3]), req.parts[4], req.parts[5]);
		}
		if (req.is("GET", "activity/*/*/*/*")) {
			return page(activities(req.parts[1].equals("my"), Integer.parseInt(req.parts[2])), req.parts[3], req.parts[4]);
		}
		if (req.is("POST", "project/pay/refund")) {
			return refund(req);
		}
		return orderDetails(req);
	}

	/** multipart part "file" becomes the avatar; query "nickname" the nickname */
	private Reply picture(Request req) throws Exception {
		byte[] file = filePart(req);
		if (file == null) {
			return code(400, "请选择图片");
		}
		String name = UUID.randomUUID().toString().replace("-", "") + ".JPEG";
		pictures.put(name, file);
		String picture = "http://" + req.headers.get("host") + "/sports-web/upload/" + name;
		req.user.put("picture", picture);
		if (req.query.containsKey("nickname")) {
			req.user.put("nickname", req.query.get("nickname"));
		}
		return ok(new JSONObject().put("picture", picture).put("nickname", req.user.get("nickname")));
	}

	private static byte[] filePart(Request req) {
		String type = req.headers.getOrDefault("content-type", "");
		int at = type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
				String data = part.substring(head + 4);
				if (data.endsWith("\r\n")) {
					data = data.substring(0, data.length() - 2);
				}
				return data.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private Reply sendCode(String phone) throws Exception {
		if (store.users.containsKey(phone)) {
			return code(603, "该手机号已被使用");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new JSONObject().put("code", code).put("sent", System.currentTimeMillis()));
		System.out.println("sms " + phone + " " + code);
		return ok(null);
	}

	/** checks the code, moves the account to the new number, and starts a new session for it */
	private Reply bindPhone(Request req, String phone, String code) throws Exception {
		JSONObject sent = codes.get(phone);
		if (sent == null) {
			return code(606, "请先获取验证码");
		}
		if (System.currentTimeMillis() - sent.getLong("sent") > CODE_MILLIS) {
			codes.remove(phone);
			return code(408, "验证码已过期");
		}
		if (!sent.getString("code").equals(code)) {
			return code(417, "验证码错误");
		}
		if (store.users.containsKey(phone)) {
			return code(603, "该手机号已被使用");
		}
		codes.remove(phone);
		store.users.remove(req.user.getString("username"));
		req.user.put("username", phone);
		store.users.put(phone, req.user);
		store.endSession(req.session);
		Reply reply = ok(UUID.randomUUID().toString().replace("-", ""));
		reply.headers.put("Set-Cookie", "JSESSIONID=" + store.newSession(phone) + "; Path=/");
		return reply;
	}

	/** records of the user, of the given type (null: any), newest first */
	private static List<JSONObject> mineOf(List<JSONObject> records, String userId, String type) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject r : records) {
			if (String.valueOf(r.optInt("userId")).equals(userId) && (type == null || String.valueOf(r.optInt("type")).equals(type))) {
				mine.add(0, r);
			}
		}
		return mine;
	}

	/** activities the user created (my) or joined (i), newest first; members are not shown */
	private List<JSONObject> activities(boolean created, int userId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : activities) {
			boolean joined = false;
			JSONArray members = a.optJSONArray("members");
			for (int i = 0; members != null && i < members.length(); i++) {
				joined |= members.getInt(i) == userId;
			}
			if (created ? a.getInt("createBy") == userId : joined && a.getInt("createBy") != userId) {
				JSONObject shown = new JSONObject(a.toString());
				shown.remove("members");
				JSONObject creator = store.userById(a.getInt("createBy"));
				shown.put("nickname", creator == null ? "" : creator.optString("nickname"));
				list.add(0, shown);
			}
		}
		return list;
	}

	/** page p (from 1) of n rows; an empty page has no data */
	private static Reply page(List<JSONObject> rows, String p, String n) throws Exception {
		int size = Integer.parseInt(n);
		int from = (Integer.parseInt(p) - 1) * size;
		if (from < 0 || from >= rows.size()) {
			return ok(null);
		}
		return ok(new JSONArray(rows.subList(from, Math.min(rows.size(), from + size))));
	}

	private JSONObject order(Request req, String orderId) throws Exception {
		for (JSONObject o : store.orders) {
			if (String.valueOf(o.optInt("orderId")).equals(orderId) && o.optInt("userId") == req.user.getInt("id")) {
				return o;
			}
		}
		return null;
	}

	/** project/{id}?orderId=: the course as ordered, with the order's state and my favourite */
	private Reply orderDetails(Request req) throws Exception {
		JSONObject order = order(req, req.query.get("orderId"));
		if (order == null || !req.parts[1].equals(String.valueOf(order.optInt("id")))) {
			return code(404, "订单不存在");
		}
		JSONObject data = new JSONObject(order.toString());
		data.put("isFavorited", 2);
		for (JSONObject f : mineOf(store.favorites, String.valueOf(req.user.getInt("id")), "1")) {
			if (f.optInt("id") == order.optInt("id")) {
				data.put("isFavorited", 1);
			}
		}
		return ok(data);
	}

	/** a paid WeChat order asks for its refund: it is refunding from now on */
	private Reply refund(Request req) throws Exception {
		JSONObject order = order(req, req.query.get("orderId"));
		if (order == null || !order.optString("orderCode").equals(req.query.get("orderCode"))) {
			return code(404, "订单不存在");
		}
		if (!"1".equals(order.optString("orderStatus"))) {
			return code(409, "订单不能退款");
		}
		order.put("orderStatus", "3");
		return ok(null);
	}
}
