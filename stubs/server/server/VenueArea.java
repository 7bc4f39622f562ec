/*
 * Stand-in for the back end's venue endpoints: the seeded venues (stadium/...), their slots a
 * day, the venue orders (type 2 of project/order) that take slots, and the list of venue
 * favourites. The favourites and the orders themselves are CourseArea's.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VenueArea extends Area {

	private final JSONArray venues;
	private final CourseArea course;
	/** a venue's slots of a day by "venueId/day", made from its seeded hours when first asked */
	private final Map<String, JSONArray> days = new HashMap<String, JSONArray>();
	private final Map<Integer, JSONObject> slots = new HashMap<Integer, JSONObject>();
	private int nextSlotId = 1;

	VenueArea(Store store, CourseArea course) throws Exception {
		super(store);
		venues = store.seed.getJSONArray("venues");
		this.course = course;
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("GET", "stadium/seat/*/*")) {
			return freeSlots(Integer.parseInt(req.parts[2]), req.parts[3]);
		}
		if (req.is("GET", "stadium/*/*/*/*/*/*/*")) {
			return list(req.parts);
		}
		if (req.is("GET", "stadium/*")) {
			return details(req, Integer.parseInt(req.parts[1]));
		}
		if (req.is("GET", "user/favorite/*/2/*/*")) {
			return favoriteList(req);
		}
		if (req.is("POST", "project/order") && req.json().optInt("type") == 2) {
			if (req.user == null) {
				return unauthorized();
			}
			return book(req);
		}
		return null;
	}

	/** the keys of a venue's list row */
	private JSONObject row(JSONObject venue) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "id", "name", "phone", "picture", "address", "status" }) {
			row.put(key, venue.get(key));
		}
		JSONArray sports = new JSONArray();
		JSONArray ids = venue.getJSONArray("sports");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject sport = find(store.seed.getJSONArray("sports"), ids.getInt(i));
			sports.put(new JSONObject().put("id", ids.getInt(i)).put("projectName", sport.getString("projectName")));
		}
		return row.put("sports", sports);
	}

	/** stadium/{parent}/{addressId}/{sportId}/{longitude}/{latitude}/{page}/{size}: 0 is any; nearest first when located */
	private Reply list(String[] p) throws Exception {
		int parent = Integer.parseInt(p[1]), addressId = Integer.parseInt(p[2]), sportId = Integer.parseInt(p[3]);
		double lon = Double.parseDouble(p[4]), lat = Double.parseDouble(p[5]);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < venues.length(); i++) {
			JSONObject v = venues.getJSONObject(i);
			if ((parent == 0 || v.getInt("parent") == parent) && (addressId == 0 || v.getInt("addressId") == addressId)
					&& (sportId == 0 || has(v.getJSONArray("sports"), sportId))) {
				found.add(v);
			}
		}
		if (lon != 0 || lat != 0) {
			found.sort((a, b) -> Double.compare(distance(lon, lat, a.optDouble("longitude"), a.optDouble("latitude")),
					distance(lon, lat, b.optDouble("longitude"), b.optDouble("latitude"))));
		}
		return rows(found, Integer.parseInt(p[6]), Integer.parseInt(p[7]));
	}

	private static boolean has(JSONArray ids, int id) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** a page of the venues' rows */
	private Reply rows(List<JSONObject> found, int page, int size) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject v : found) {
			rows.add(row(v));
		}
		return ok(page(rows, page, size));
	}

	private Reply details(Request req, int id) throws Exception {
		JSONObject v = find(venues, id);
		if (v == null) {
			return code(404, "场馆不存在");
		}
		JSONObject data = row(v).put("description", v.getString("description")).put("openTime", v.getString("openTime"));
		return ok(data.put("isFavorited", req.user == null ? 2 : course.favorited(req.user.getInt("id"), 2, id)));
	}

	/** the user's favourite venues, newest first */
	private Reply favoriteList(Request req) throws Exception {
		if (req.user == null) {
			return unauthorized();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int id : course.favoriteIds(req.user.getInt("id"), 2)) {
			found.add(find(venues, id));
		}
		return rows(found, Integer.parseInt(req.parts[4]), Integer.parseInt(req.parts[5]));
	}

	/** the day's slots of a venue, booked or not */
	private JSONArray slots(JSONObject venue, String day) throws Exception {
		String key = venue.getInt("id") + "/" + day;
		if (!days.containsKey(key)) {
			JSONArray made = new JSONArray();
			JSONArray hours = venue.getJSONArray("slots");
			for (int i = 0; i < hours.length(); i++) {
				JSONObject slot = new JSONObject(hours.getJSONObject(i).toString()).put("id", nextSlotId++)
						.put("venueId", venue.getInt("id"));
				slots.put(slot.getInt("id"), slot);
				made.put(slot);
			}
			days.put(key, made);
		}
		return days.get(key);
	}

	/** stadium/seat/{venueId}/{day}: the slots not booked yet */
	private Reply freeSlots(int venueId, String day) throws Exception {
		JSONObject v = find(venues, venueId);
		if (v == null) {
			return code(404, "场馆不存在");
		}
		JSONArray free = new JSONArray();
		JSONArray all = slots(v, day);
		for (int i = 0; i < all.length(); i++) {
			JSONObject slot = all.getJSONObject(i);
			if (!slot.has("orderId")) {
				free.put(new JSONObject().put("id", slot.getInt("id")).put("time", slot.getString("time"))
						.put("price", slot.getDouble("price")));
			}
		}
		return ok(free.length() == 0 ? null : free);
	}

	/** a venue order: relId is the venue, seats the slots it takes; the price is the slots' own */
	private Reply book(Request req) throws Exception {
		JSONObject body = req.json();
		JSONArray seats = body.optJSONArray("seats");
		if (seats == null || seats.length() == 0) {
			return code(400, "请选择场次");
		}
		double price = 0;
		for (int i = 0; i < seats.length(); i++) {
			JSONObject slot = slots.get(seats.getInt(i));
			if (slot == null || slot.getInt("venueId") != body.getInt("relId")) {
				return code(404, "场次不存在");
			}
			if (slot.has("orderId")) {
				return code(409, "场次已被预订");
			}
			price += slot.getDouble("price");
		}
		JSONObject order = course.place(req.user.getInt("id"), 2, body.getInt("relId"), price, seats.length(), body.optInt("payType"))
				.put("seats", seats);
		for (int i = 0; i < seats.length(); i++) {
			slots.get(seats.getInt(i)).put("orderId", order.getInt("orderId"));
		}
		return ok(null);
	}
}
