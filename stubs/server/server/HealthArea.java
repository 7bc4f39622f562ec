/* Stand-in for the back end's health data: sport records, scores, ranks and student ids. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The health-data endpoints: sport records and totals, physical-test scores, rankings by those
 * scores, and the student-id binding. Students and their test items, and each user's sport
 * records, come from seed.json ("students", "sportRecords"); a new account has none.
 */
class HealthArea extends Area {

	/** the report's items, in the order the client lists them */
	private static final String[] ITEMS = { "bmi", "capacity", "chinning", "eighthundredrun", "fiftyrun",
			"nackforth", "ropeskipping", "sitreach", "situp", "skip", "thousandrun" };
	/** rank scopes as the client numbers them: 1 class, 2 school, 4 city */
	private static final int CLASS = 1, SCHOOL = 2, CITY = 4;

	private final Map<String, JSONObject> students = new HashMap<String, JSONObject>();
	private final Map<String, JSONArray> records = new HashMap<String, JSONArray>();

	HealthArea(Store store) throws Exception {
		super(store);
		JSONArray seeded = store.seed.getJSONArray("students");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject s = seeded.getJSONObject(i);
			students.put(s.getString("studentId"), s);
		}
		JSONObject sport = store.seed.getJSONObject("sportRecords");
		for (Iterator<String> it = sport.keys(); it.hasNext();) {
			String username = it.next();
			records.put(username, sport.getJSONArray(username));
		}
	}

	@Override
	Reply handle(Request req) throws Exception {
		boolean mine = req.is("GET", "record/*") || req.is("GET", "record/*/*") || req.is("GET", "user/score/*")
				|| req.is("GET", "user/rank/personal/*") || req.is("GET", "user/rank/total/*/*/*/*")
				|| req.is("POST", "user/bind") || req.is("POST", "user/bind/text");
		if (!mine) {
			return null;
		}
		if (req.user == null) {
			// the record list asks for a new login with its own code
			return req.parts.length == 3 && req.parts[0].equals("record") ? code(611, "请重新登录") : unauthorized();
		}
		if (req.parts[0].equals("record")) {
			return req.parts.length == 2 ? totals(store.userById(Integer.parseInt(req.parts[1])))
					: recordPage(req.user, Integer.parseInt(req.parts[1]), Integer.parseInt(req.parts[2]));
		}
		if (req.parts[1].equals("bind")) {
			return bind(req);
		}
		JSONObject student = studentOf(store.users.get(req.parts[req.parts[1].equals("score") ? 2 : 3]));
		if (student == null) {
			return code(609, "请先绑定学号");
		}
		if (req.parts[1].equals("score")) {
			return ok(new JSONObject().put("report", report(student)));
		}
		if (req.parts[2].equals("personal")) {
			JSONArray data = new JSONArray();
			data.put(position(student, CITY, student.getString("city")));
			data.put(position(student, SCHOOL, student.getString("school")));
			data.put(position(student, CLASS, student.getString("class")));
			return ok(data);
		}
		return rankPage(student, Integer.parseInt(req.parts[4]), Integer.parseInt(req.parts[5]),
				Integer.parseInt(req.parts[6]));
	}

	private JSONObject studentOf(JSONObject user) {
		return user == null || user.isNull("studentId") ? null : students.get(user.optString("studentId"));
	}

	/** An "HH:mm:ss" length in seconds. */
	private static int seconds(String length) {
		String[] p = length.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	private static String length(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** GET record/{userId}: totals per sport; 608 while the user has no records. */
	private Reply totals(JSONObject user) throws Exception {
		JSONArray rows = user == null ? null : records.get(user.getString("username"));
		if (rows == null || rows.length() == 0) {
			return code(608, "暂无运动记录");
		}
		Map<Integer, JSONObject> types = new LinkedHashMap<Integer, JSONObject>();
		int total = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			JSONObject t = types.get(r.getInt("sportId"));
			if (t == null) {
				t = new JSONObject().put("id", r.getInt("sportId")).put("name", r.getString("exerciseName"))
						.put("times", 0).put("seconds", 0);
				types.put(r.getInt("sportId"), t);
			}
			t.put("times", t.getInt("times") + 1).put("seconds", t.getInt("seconds") + seconds(r.getString("amount")));
			total += seconds(r.getString("amount"));
		}
		JSONArray list = new JSONArray();
		for (JSONObject t : types.values()) {
			list.put(t.put("totalStr", length((Integer) t.remove("seconds"))));
		}
		return ok(new JSONObject().put("totalLength", length(total)).put("times", rows.length()).put("types", list));
	}

	/** GET record/{page}/{size}: the signed-in user's records, newest first; an empty page is null. */
	private Reply recordPage(JSONObject user, int page, int size) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = records.get(user.getString("username"));
		for (int i = 0; all != null && i < all.length(); i++) {
			rows.add(all.getJSONObject(i));
		}
		rows.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		return ok(page(rows, page, size));
	}

	/** The test total: the mean of the student's item scores, to one decimal. */
	private static double score(JSONObject student) {
		JSONObject items = student.optJSONObject("items");
		int sum = 0;
		for (Iterator<String> it = items.keys(); it.hasNext();) {
			sum += items.optInt(it.next());
		}
		return Math.round(sum * 10.0 / items.length()) / 10.0;
	}

	/** 1 excellent (90+), 2 good (80+), 3 pass (60+), 4 fail */
	private static int degree(double score) {
		return score >= 90 ? 1 : score >= 80 ? 2 : score >= 60 ? 3 : 4;
	}

	private static JSONObject report(JSONObject student) throws Exception {
		double score = score(student);
		JSONObject report = new JSONObject().put("score", score).put("degree", degree(score))
				.put("grade", student.getInt("grade"));
		JSONObject items = student.getJSONObject("items");
		for (String k : ITEMS) {
			report.put(k, items.has(k) ? new JSONObject().put("score", items.getInt(k)).put("degree", degree(items.getInt(k)))
					: JSONObject.NULL);
		}
		return report;
	}

	/** The students that share the scope with this one, best score first. */
	private List<JSONObject> ranked(JSONObject student, int scope) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : students.values()) {
			if (s.getString("city").equals(student.getString("city"))
					&& (scope == CITY || s.getString("school").equals(student.getString("school")))
					&& (scope != CLASS || s.getString("class").equals(student.getString("class")))) {
				list.add(s);
			}
		}
		list.sort((a, b) -> a.optString("studentId").compareTo(b.optString("studentId")));
		list.sort((a, b) -> Double.compare(score(b), score(a)));
		return list;
	}

	private JSONObject position(JSONObject student, int scope, String name) throws Exception {
		return new JSONObject().put("position", ranked(student, scope).indexOf(student) + 1).put("rangleName", name)
				.put("rangleType", scope);
	}

	/** GET user/rank/total/{username}/{scope}/{page}/{size}; page 0 is the page the user is on. */
	private Reply rankPage(JSONObject student, int scope, int page, int size) throws Exception {
		List<JSONObject> list = ranked(student, scope);
		if (page == 0) {
			page = list.indexOf(student) / size + 1;
		}
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(list.size(), page * size); i++) {
			rows.put(new JSONObject().put("position", i + 1).put("name", list.get(i).getString("name")));
		}
		return ok(new JSONObject().put("pageNum", page).put("total", list.size())
				.put("rank", new JSONObject().put("rankList", rows)));
	}

	/**
	 * POST user/bind/text {username, studentId, name}, or user/bind with those as query parameters
	 * and the photo as the multipart part "file". The photo becomes the user's picture.
	 */
	private Reply bind(Request req) throws Exception {
		JSONObject body = req.fields();
		JSONObject student = students.get(body.optString("studentId"));
		if (student == null) {
			return code(612, "学号不存在");
		}
		if (!student.getString("name").equals(body.optString("name"))) {
			return code(613, "姓名与学号不符");
		}
		JSONObject user = req.user;
		for (JSONObject other : store.users.values()) {
			if (other != user && student.getString("studentId").equals(other.optString("studentId"))) {
				return code(614, "该学号已被其他账号绑定");
			}
		}
		for (byte[] photo : req.files()) {
			user.put("picture", upload(req, photo));
		}
		int degree = degree(score(student));
		JSONObject physique = new JSONObject().put("degreeName", new String[] { "优秀", "良好", "及格", "不及格" }[degree - 1])
				.put("rankLevel", new String[] { "A", "B", "C", "D" }[degree - 1]);
		user.put("studentId", student.getString("studentId")).put("name", student.getString("name"))
				.put("physique", physique);
		return ok(new JSONObject().put("user", shownUser(user)).put("physique", physique));
	}
}
