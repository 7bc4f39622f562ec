/*
 * Stand-in for the back end's venue endpoints: the seeded venues (stadium/...), their slots a
 * day, bookings that take slots, and the venue favourites and venue orders (type 2) of
 * user/favorite and project/order. Other types of those two answer null for another area.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class VenueArea extends Area {

	private final JSONArray venues;
	/** venue favourites as "userId/venueId", in the order they were made */
	private final Set<String> favorites = new LinkedHashSet<String>();
	/** a venue's slots of a day by "venueId/day", made from its seeded hours when first asked */
	private final Map<String, JSONArray> days = new HashMap<String, JSONArray>();
	private final Map<Integer, JSONObject> slots = new HashMap<Integer, JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private int nextSlotId = 1;

	VenueArea(Store store) throws Exception {
		super(store);
		venues = store.seed.getJSONArray("venues");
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
		boolean favorite = req.is("POST", "user/favorite") || req.is("DELETE", "user/favorite");
		if ((favorite || req.is("POST", "project/order")) && req.json().optInt("type") == 2) {
			if (req.user == null) {
				return unauthorized();
			}
			return favorite ? favorite(req) : book(req);
		}
		return null;
	}

	private JSONObject venue(int id) throws Exception {
		for (int i = 0; i < venues.length(); i++) {
			if (venues.getJSONObject(i).getInt("id") == id) {
				return venues.getJSONObject(i);
			}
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
		JSONArray all = store.seed.getJSONArray("sports");
		JSONArray ids = venue.getJSONArray("sports");
		for (int i = 0; i < ids.length(); i++) {
			for (int j = 0; j < all.length(); j++) {
				if (all.getJSONObject(j).getInt("id") == ids.getInt(i)) {
					sports.put(new JSONObject().put("id", ids.getInt(i)).put("projectName", all.getJSONObject(j).getString("projectName")));
				}
			}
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
			found.sort((a, b) -> Double.compare(distance(a, lon, lat), distance(b, lon, lat)));
		}
		return page(found, Integer.parseInt(p[6]), Integer.parseInt(p[7]));
	}

	private static boolean has(JSONArray ids, int id) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	private static double distance(JSONObject v, double lon, double lat) {
		double x = v.optDouble("longitude") - lon, y = v.optDouble("latitude") - lat;
		return x * x + y * y;
	}

	/** the rows of a page, or no data past the last one */
	private Reply page(List<JSONObject> found, int page, int size) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
			data.put(row(found.get(i)));
		}
		return ok(data.length() == 0 ? null : data);
	}

	private Reply details(Request req, int id) throws Exception {
		JSONObject v = venue(id);
		if (v == null) {
			return code(404, "场馆不存在");
		}
		JSONObject data = row(v).put("description", v.getString("description")).put("openTime", v.getString("openTime"));
		boolean liked = req.user != null && favorites.contains(req.user.getInt("id") + "/" + id);
		return ok(data.put("isFavorited", liked ? 1 : 2));
	}

	private Reply favorite(Request req) throws Exception {
		int toId = req.json().getInt("toId");
		if (venue(toId) == null) {
			return code(404, "场馆不存在");
		}
		String key = req.user.getInt("id") + "/" + toId;
		if (req.method.equals("POST")) {
			favorites.add(key);
		} else {
			favorites.remove(key);
		}
		return ok(null);
	}

	private Reply favoriteList(Request req) throws Exception {
		if (req.user == null) {
			return unauthorized();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String key : favorites) {
			if (key.startsWith(req.parts[2] + "/")) {
				found.add(venue(Integer.parseInt(key.substring(key.indexOf('/') + 1))));
			}
		}
		return page(found, Integer.parseInt(req.parts[4]), Integer.parseInt(req.parts[5]));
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
		JSONObject v = venue(venueId);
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
		JSONObject order = new JSONObject().put("orderId", orders.size() + 1).put("createBy", req.user.getInt("id"))
				.put("type", 2).put("relId", body.getInt("relId")).put("seats", seats).put("price", price)
				.put("count", seats.length()).put("payType", body.optInt("payType")).put("orderStatus", "2");
		orders.add(order);
		for (int i = 0; i < seats.length(); i++) {
			slots.get(seats.getInt(i)).put("orderId", order.getInt("orderId"));
		}
		return ok(order);
	}
}
