/* Stand-in for the back end's profile, phone number, order list, refund and upload endpoints. */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The myself tab: avatar and nickname, a new phone number by SMS code (AccountArea's gateway), my
 * course orders and the refund of a WeChat-paid one (the orders are CourseArea's), and the
 * uploaded files (upload/{name}). Favourite lists and the order's details are CourseArea's and
 * VenueArea's; my invites are InviteArea's.
 */
class PersonalArea extends Area {

	private final CourseArea course;
	private final AccountArea account;

	PersonalArea(Store store, CourseArea course, AccountArea account) throws Exception {
		super(store);
		this.course = course;
		this.account = account;
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("GET", "upload/*")) {
			byte[] file = store.uploads.get(req.parts[1]);
			return file == null ? null : new Reply(200, "image/jpeg", file);
		}
		boolean mine = req.is("POST", "user/picture") || req.is("POST", "user/picture/text")
				|| req.is("POST", "user/phone/*") || req.is("POST", "user/phone/*/*")
				|| req.is("GET", "user/order/*/*/*")
				|| req.is("POST", "project/pay/refund");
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
			if (store.users.containsKey(req.parts[2])) {
				return code(603, "该手机号已被使用");
			}
			return account.sendCode(req.parts[2]);
		}
		if (req.is("POST", "user/phone/*/*")) {
			return bindPhone(req, req.parts[2], req.parts[3]);
		}
		if (req.is("GET", "user/order/*/*/*")) {
			return ok(page(orders(Integer.parseInt(req.parts[2])), Integer.parseInt(req.parts[3]), Integer.parseInt(req.parts[4])));
		}
		return refund(req);
	}

	/** multipart part "file" becomes the avatar; query "nickname" the nickname */
	private Reply picture(Request req) throws Exception {
		List<byte[]> files = req.files();
		if (files.isEmpty()) {
			return code(400, "请选择图片");
		}
		String picture = upload(req, files.get(0));
		req.user.put("picture", picture);
		if (req.query.containsKey("nickname")) {
			req.user.put("nickname", req.query.get("nickname"));
		}
		return ok(new JSONObject().put("picture", picture).put("nickname", req.user.get("nickname")));
	}

	/** checks the code, moves the account to the new number, and starts a new session for it */
	private Reply bindPhone(Request req, String phone, String code) throws Exception {
		Reply bad = account.checkCode(phone, code);
		if (bad != null) {
			return bad;
		}
		if (store.users.containsKey(phone)) {
			return code(603, "该手机号已被使用");
		}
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
				JSONObject row = course.row(userId, find(store.seed.getJSONArray("courses"), o.getInt("relId")));
				rows.add(0, row.put("orderStatus", course.status(o)).put("orderDate", o.getString("orderDate"))
						.put("orderId", o.getInt("orderId")));
			}
		}
		return rows;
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
