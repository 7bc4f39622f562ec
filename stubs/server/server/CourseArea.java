/* Stand-in for the back end's courses, coaches, comments, favourites and orders. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Courses and coaches (seed.json "courses", "coaches"), with the comments on courses; the
 * favourites (user/favorite) of courses (type 1), venues (type 2) and coaches (type 3); and the
 * orders (project/order) of courses and venues. VenueArea places a venue order itself (its slots)
 * through place, and lists the venue favourites: a type 2 order answers null here.
 */
class CourseArea extends Area {

	private final PayArea pay;
	/** {userId, type, toId} */
	final List<JSONObject> favorites = new ArrayList<JSONObject>();
	/** {orderId, createBy, type, relId, price, count, payType, orderCode, status, orderDate};
	 * status "0" cancelled, "1" paid, "2" unpaid, "3" refunding, "4" refunded */
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** {toId, createBy, content, start, nickname, picture, createDate} */
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private int nextOrderId = 1;

	CourseArea(Store store, PayArea pay) {
		super(store);
		this.pay = pay;
	}

	@Override
	Reply handle(Request req) throws Exception {
		String[] p = req.parts;
		if (req.is("GET", "project/comment/*/*/*")) {
			return commentList(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
		}
		if (req.is("POST", "project/order") && req.json().optInt("type") == 2) {
			return null;
		}
		boolean course = req.is("GET", "project/*/*/*/*/*/*") || req.is("GET", "project/*") && p[1].matches("\\d+")
				|| req.is("GET", "project/coach/*") || req.is("GET", "project/coach/training/*/*/*")
				|| req.path.startsWith("project/order") || req.is("POST", "project/comment") || req.path.equals("user/favorite")
				|| req.is("GET", "user/favorite/*/1/*/*") || req.is("GET", "user/favorite/*/3/*/*");
		if (!course) {
			return null;
		}
		if (req.user == null) {
			return unauthorized();
		}
		int userId = req.user.getInt("id");
		if (req.is("GET", "project/*/*/*/*/*/*")) {
			return list(userId, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]),
					Integer.parseInt(p[5]), Integer.parseInt(p[6]));
		} else if (req.is("GET", "project/coach/training/*/*/*")) {
			return training(userId, Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
		} else if (req.is("GET", "project/coach/*")) {
			return coach(userId, Integer.parseInt(p[2]));
		} else if (req.is("GET", "user/favorite/*/*/*/*")) {
			return favoriteList(userId, Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
		} else if (req.is("GET", "project/*")) {
			return details(userId, Integer.parseInt(p[1]), req.query.get("orderId"));
		} else if (req.is("POST", "project/order")) {
			return order(userId, req.json());
		} else if (req.is("DELETE", "project/order")) {
			return cancel(userId, req.json());
		} else if (req.is("POST", "project/order/sync")) {
			return sync(userId, req.json());
		} else if (req.is("POST", "project/comment")) {
			return comment(req.user, req.json());
		} else if (req.is("POST", "user/favorite")) {
			JSONObject body = req.json();
			if (favorited(userId, body.getInt("type"), body.getInt("toId")) == 2) {
				favorites.add(new JSONObject().put("userId", userId).put("type", body.getInt("type")).put("toId", body.getInt("toId")));
			}
			return ok(null);
		} else if (req.is("DELETE", "user/favorite")) {
			JSONObject body = req.json();
			favorites.removeIf(f -> f.optInt("userId") == userId && f.optInt("type") == body.optInt("type")
					&& f.optInt("toId") == body.optInt("toId"));
			return ok(null);
		}
		return null;
	}

	/** 1 favourited, 2 not */
	int favorited(int userId, int type, int toId) {
		for (JSONObject f : favorites) {
			if (f.optInt("userId") == userId && f.optInt("type") == type && f.optInt("toId") == toId) {
				return 1;
			}
		}
		return 2;
	}

	/** The ids of the user's favourites of the type, newest first. */
	List<Integer> favoriteIds(int userId, int type) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JSONObject f : favorites) {
			if (f.optInt("userId") == userId && f.optInt("type") == type) {
				ids.add(0, f.optInt("toId"));
			}
		}
		return ids;
	}

	/** The user's favourite courses (the list's keys) or coaches ({id, name, picture, sports}), newest first. */
	private Reply favoriteList(int userId, int type, int page, int size) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int id : favoriteIds(userId, type)) {
			rows.add(type == 1 ? row(userId, find(store.seed.getJSONArray("courses"), id)) : coachRow(id));
		}
		return ok(page(rows, page, size));
	}

	private static String now() {
		return date(System.currentTimeMillis());
	}

	/** The order's status, paid once the billing service says so. */
	String status(JSONObject order) throws Exception {
		if ("2".equals(order.getString("status")) && pay.paid(order.getString("orderCode"))) {
			order.put("status", "1");
		}
		return order.getString("status");
	}

	/** The user's paid, unpaid or refunding order on the thing, or null. */
	private JSONObject openOrder(int userId, int type, int relId) throws Exception {
		JSONObject open = null;
		for (JSONObject o : orders) {
			if (o.getInt("createBy") == userId && o.getInt("type") == type && o.getInt("relId") == relId
					&& "123".contains(status(o))) {
				open = o;
			}
		}
		return open;
	}

	private int joinNum(JSONObject course) throws Exception {
		int n = course.getInt("joinNum");
		for (JSONObject o : orders) {
			if (o.getInt("type") == 1 && o.getInt("relId") == course.getInt("id") && "12".contains(status(o))) {
				n++;
			}
		}
		return n;
	}

	/** The course's state for the user: "4" apply ... "12" commented. */
	private String state(int userId, JSONObject course) throws Exception {
		JSONObject order = openOrder(userId, 1, course.getInt("id"));
		String orderStatus = order == null ? "" : order.getString("status");
		switch (course.getString("dateFlag")) {
		case "1":
			return order == null ? "4" : "2".equals(orderStatus) ? "6" : "1".equals(orderStatus) ? "5" : "7";
		case "2":
			return "8";
		default:
			if (!"1".equals(orderStatus)) {
				return "10";
			}
			for (JSONObject c : comments) {
				if (c.getInt("toId") == course.getInt("id") && c.getInt("createBy") == userId) {
					return "12";
				}
			}
			return "11";
		}
	}

	JSONObject row(int userId, JSONObject course) throws Exception {
		JSONObject sport = find(store.seed.getJSONArray("sports"), course.getInt("sportId"));
		return new JSONObject().put("id", course.getInt("id")).put("name", course.getString("name"))
				.put("introduction", course.getString("introduction")).put("price", course.getDouble("price"))
				.put("studentsLimit", course.getInt("studentsLimit")).put("joinNum", joinNum(course))
				.put("address", course.getString("address")).put("status", state(userId, course))
				.put("dateFlag", course.getString("dateFlag")).put("beginTime", course.getString("beginTime"))
				.put("itemTypeName", sport.getString("projectName"));
	}

	private Reply list(int userId, int parent, int addressId, int sportId, int page, int size) throws Exception {
		JSONArray courses = store.seed.getJSONArray("courses");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < courses.length(); i++) {
			JSONObject c = courses.getJSONObject(i);
			if ((parent == 0 || c.getInt("cityId") == parent) && (addressId == 0 || c.getInt("districtId") == addressId)
					&& (sportId == 0 || c.getInt("sportId") == sportId)) {
				rows.add(row(userId, c));
			}
		}
		return ok(page(rows, page, size));
	}

	private Reply details(int userId, int id, String orderId) throws Exception {
		JSONObject course = find(store.seed.getJSONArray("courses"), id);
		if (course == null) {
			return code(404, "项目不存在");
		}
		JSONObject coach = find(store.seed.getJSONArray("coaches"), course.getInt("coachId"));
		JSONObject data = row(userId, course).put("goal", course.getString("goal")).put("plan", course.getString("plan"))
				.put("target", course.getString("target")).put("coachId", coach.getInt("id"))
				.put("coachName", coach.getString("name")).put("isFavorited", favorited(userId, 1, id))
				.put("priceDetail", course.opt("priceDetail"));
		for (JSONObject o : orders) {
			if (orderId != null && o.getInt("orderId") == Integer.parseInt(orderId) && o.getInt("createBy") == userId) {
				data.put("orderStatus", status(o)).put("orderCode", o.getString("orderCode")).put("payType", o.opt("payType"));
			}
		}
		return ok(data);
	}

	/** The coach's seeded record, its sport ids replaced by the sports */
	private JSONObject coachRow(int id) throws Exception {
		JSONObject coach = find(store.seed.getJSONArray("coaches"), id);
		JSONArray sports = new JSONArray();
		JSONArray ids = coach.getJSONArray("sports");
		for (int i = 0; i < ids.length(); i++) {
			sports.put(find(store.seed.getJSONArray("sports"), ids.getInt(i)));
		}
		return new JSONObject(coach.toString()).put("sports", sports);
	}

	private Reply coach(int userId, int id) throws Exception {
		if (find(store.seed.getJSONArray("coaches"), id) == null) {
			return code(404, "教练不存在");
		}
		return ok(coachRow(id).put("isFavorited", favorited(userId, 3, id)));
	}

	private Reply training(int userId, int coachId, int page, int size) throws Exception {
		JSONArray courses = store.seed.getJSONArray("courses");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < courses.length(); i++) {
			if (courses.getJSONObject(i).getInt("coachId") == coachId) {
				rows.add(row(userId, courses.getJSONObject(i)));
			}
		}
		return ok(page(rows, page, size));
	}

	/** Places an unpaid order; a course that is full is refused. */
	private Reply order(int userId, JSONObject body) throws Exception {
		int type = body.getInt("type");
		if (type == 1) {
			JSONObject course = find(store.seed.getJSONArray("courses"), body.getInt("relId"));
			if (course == null) {
				return code(404, "项目不存在");
			}
			if (joinNum(course) >= course.getInt("studentsLimit")) {
				return code(600, "该项目名额已满");
			}
		}
		place(userId, type, body.getInt("relId"), body.getDouble("price") * body.getInt("count"), body.getInt("count"),
				body.optInt("payType"));
		return ok(null);
	}

	/** A new unpaid order, with its trade opened at the billing service. */
	JSONObject place(int userId, int type, int relId, double price, int count, int payType) throws Exception {
		int id = nextOrderId++;
		String orderCode = String.format("GJ%s%04d", new SimpleDateFormat("yyyyMMdd").format(new Date()), id);
		JSONObject order = new JSONObject().put("orderId", id).put("createBy", userId).put("type", type)
				.put("relId", relId).put("price", price).put("count", count)
				.put("payType", payType).put("orderCode", orderCode).put("status", "2").put("orderDate", now());
		orders.add(order);
		pay.open(orderCode, (int) Math.round(price * 100));
		return order;
	}

	/** Cancels the user's order on the thing: the app asks for a refund (status "3"); only billing marks an order paid. */
	private Reply cancel(int userId, JSONObject body) throws Exception {
		if (body.getInt("status") != 3) {
			return code(400, "只能申请退款");
		}
		JSONObject order = openOrder(userId, body.getInt("type"), body.getInt("relId"));
		if (order == null) {
			return code(404, "订单不存在");
		}
		order.put("status", "3");
		return ok(null);
	}

	/** The payer chose a way to pay: answers the order code and whether it is paid. */
	private Reply sync(int userId, JSONObject body) throws Exception {
		JSONObject order = openOrder(userId, body.getInt("type"), body.getInt("relId"));
		if (order == null) {
			return code(404, "订单不存在");
		}
		order.put("payType", body.getInt("payType"));
		return ok(new JSONObject().put("orderCode", order.getString("orderCode")).put("orderStatus", status(order)));
	}

	private Reply comment(JSONObject user, JSONObject body) throws Exception {
		comments.add(0, new JSONObject().put("toId", body.getInt("toId")).put("createBy", user.getInt("id"))
				.put("content", body.getString("content")).put("start", body.getDouble("start"))
				.put("nickname", user.optString("nickname")).put("picture", user.optString("picture"))
				.put("toCommentUsername", "").put("createDate", now()));
		return ok(null);
	}

	private Reply commentList(int toId, int page, int size) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			if (c.getInt("toId") == toId) {
				rows.add(c);
			}
		}
		return ok(page(rows, page, size));
	}
}
