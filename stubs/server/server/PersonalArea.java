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
 * The myself tab: avatar and nickname, a new phone number by SMS code, my course orders and the
 * refund of a WeChat-paid one (the orders are CourseArea's). Favourite lists and the order's
 * details are CourseArea's and VenueArea's; my invites are InviteArea's.
 */
class PersonalArea extends Area {

	/** an SMS code lives this long, as the client's countdown */
	static final long CODE_MILLIS = 120 * 1000;

	/** SMS codes by phone: code and sent (ms) */
	private final Map<String, JSONObject> codes = new HashMap<String, JSONObject>();
	/** uploaded avatars by file name */
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private final CourseArea course;

	PersonalArea(Store store, CourseArea course) throws Exception {
		super(store);
		this.course = course;
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("GET", "upload/*")) {
			byte[] picture = pictures.get(req.parts[1]);
			return picture == null ? null : new Reply(200, "image/jpeg", picture);
		}
		boolean mine = req.is("POST", "user/picture") || req.is("POST", "user/picture/text")
				|| req.is("POST", "user/phone/*") || req.is("POST", "user/phone/*/*")
				|| req.is("GET", "user/order/*/*/*")
				|| req.is("POST", "project/pay/refund")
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
			return page(orders(Integer.parseInt(req.parts[2])), req.parts[3], req.parts[4]);
		}
		return refund(req);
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

	/** the user's course orders, newest first: the course's row with the order's state */
	private List<JSONObject> orders(int userId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : course.orders) {
			if (o.getInt("createBy") == userId && o.getInt("type") == 1) {
				JSONObject row = course.row(userId, CourseArea.find(store.seed.getJSONArray("courses"), o.getInt("relId")));
				rows.add(0, row.put("orderStatus", course.status(o)).put("orderDate", o.getString("orderDate"))
						.put("orderId", o.getInt("orderId")));
			}
		}
		return rows;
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

	/** a paid WeChat order asks for its refund (project/pay/refund): it is refunding from now on */
	private Reply refund(Request req) throws Exception {
		for (JSONObject o : course.orders) {
			if (String.valueOf(o.getInt("orderId")).equals(req.query.get("orderId")) && o.getInt("createBy") == req.user.getInt("id")
					&& o.getString("orderCode").equals(req.query.get("orderCode"))) {
				if (!"1".equals(course.status(o))) {
					return code(409, "订单不能退款");
				}
				o.put("status", "3");
				return ok(null);
			}
		}
		return code(404, "订单不存在");
	}
}
