/* Stand-in for the back end's evaluations and exercises (the growthPlan-web service). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluation and exercising: user/estimate (composite evaluation), user/item/?type= (one quality),
 * the bare service base (the warm-up and cool-down exercise) and the exercise videos (media/<id>.mp4).
 * Each quality's degree (1..5) is computed from the user's stored physique; the exercises come from
 * seed.json's "estimate" catalogue.
 */
public class EstimateArea extends Area {

	/** the size of the exercise videos it serves */
	public static int videoSize = 4096;

	private static final String[] WORDS = { "", "差", "较差", "一般", "良好", "优秀" };
	/** the user's round of evaluation: a new round when the computed degrees change */
	private final Map<String, Integer> times = new HashMap<String, Integer>();
	private final Map<String, String> last = new HashMap<String, String>();

	EstimateArea(Store store) {
		super(store);
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("GET", "media/*")) {
			return media(req.parts[1]);
		}
		if (req.method.equals("GET") && req.path.isEmpty()) {
			return ok(catalogue().getJSONObject("relax"));
		}
		if (!req.is("GET", "user/estimate") && !req.is("GET", "user/item")) {
			return null;
		}
		if (req.user == null) {
			return unauthorized();
		}
		JSONArray qualities = qualities(req.user);
		if (req.parts[1].equals("estimate")) {
			return estimate(req.user.getString("username"), qualities);
		}
		for (int i = 0; i < qualities.length(); i++) {
			JSONObject q = qualities.getJSONObject(i);
			if (String.valueOf(q.getInt("type")).equals(req.query.get("type"))) {
				JSONArray exercises = exercises(q.getInt("type"));
				String advice = exercises.length() == 0 ? "本项暂无锻炼方案。" : "建议坚持以下练习。";
				return ok(new JSONObject().put("estimate", q.getString("name") + "：" + WORDS[q.getInt("degree")] + "。" + advice)
						.put("suggestExercises", exercises));
			}
		}
		return code(400, "没有该项目");
	}

	private JSONObject catalogue() throws Exception {
		return store.seed.getJSONObject("estimate");
	}

	/** [{name, type, degree}] for each quality of the catalogue */
	private JSONArray qualities(JSONObject user) throws Exception {
		JSONArray all = catalogue().getJSONArray("qualities");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject q = all.getJSONObject(i);
			out.put(new JSONObject().put("name", q.getString("name")).put("type", q.getInt("type"))
					.put("degree", degree(q.getString("measure"), user)));
		}
		return out;
	}

	static int degree(String measure, JSONObject user) {
		double weight = user.optDouble("weight", 0);
		if (measure.equals("bmi")) {
			double h = user.optDouble("height", 0) / 100;
			double bmi = h > 0 ? weight / (h * h) : 0;
			// 18.5 to 24 is normal; a degree less for each 1.5 beyond
			double off = bmi < 18.5 ? 18.5 - bmi : bmi >= 24 ? bmi - 24 + 0.01 : 0;
			return Math.max(1, 5 - (int) Math.ceil(off / 1.5));
		}
		if (measure.equals("capacity")) {
			// vital capacity index, ml per kg: 70 and up is excellent, a degree less for each 10 below
			double index = weight > 0 ? user.optInt("capacity", 0) / weight : 0;
			return Math.max(1, Math.min(5, (int) (index / 10) - 2));
		}
		JSONObject physique = user.optJSONObject("physique");
		String level = physique == null ? "E" : physique.optString("rankLevel", "E");
		return level.length() == 1 && "EDCBA".contains(level) ? "EDCBA".indexOf(level) + 1 : 1;
	}

	private Reply estimate(String username, JSONArray qualities) throws Exception {
		StringBuilder said = new StringBuilder();
		StringBuilder weak = new StringBuilder();
		JSONArray suggest = new JSONArray();
		JSONObject weakest = qualities.getJSONObject(0);
		for (int i = 0; i < qualities.length(); i++) {
			JSONObject q = qualities.getJSONObject(i);
			said.append(i == 0 ? "" : "，").append(q.getString("name")).append(WORDS[q.getInt("degree")]);
			if (q.getInt("degree") < weakest.getInt("degree")) {
				weakest = q;
			}
			if (q.getInt("degree") < 5) {
				weak.append(weak.length() == 0 ? "" : "、").append(q.getString("name"));
				JSONArray e = exercises(q.getInt("type"));
				for (int j = 0; j < e.length(); j++) {
					suggest.put(e.get(j));
				}
			}
		}
		if (suggest.length() == 0) {
			suggest = exercises(weakest.getInt("type"));
		}
		said.append("。").append(weak.length() == 0 ? "各项素质优秀，请继续保持。" : "建议加强" + weak + "锻炼。");
		String degrees = qualities.toString();
		if (!degrees.equals(last.get(username))) {
			last.put(username, degrees);
			times.put(username, times.getOrDefault(username, 0) + 1);
		}
		return ok(new JSONObject().put("times", times.get(username)).put("estimate", said.toString())
				.put("suggestExercises", suggest).put("qualities", qualities));
	}

	private JSONArray exercises(int type) throws Exception {
		JSONArray all = catalogue().getJSONArray("exercises");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = new JSONObject(all.getJSONObject(i).toString());
			if (e.remove("type").equals(type)) {
				out.put(e);
			}
		}
		return out;
	}

	/** an mp4 (videoSize bytes) for each exercise the catalogue names */
	private Reply media(String name) throws Exception {
		JSONArray all = new JSONArray(catalogue().getJSONArray("exercises").toString()).put(catalogue().getJSONObject("relax"));
		boolean named = false;
		for (int i = 0; i < all.length(); i++) {
			named |= all.getJSONObject(i).getString("mediaUrl").endsWith("/media/" + name);
		}
		return named ? Reply.mp4(videoSize) : null;
	}
}
