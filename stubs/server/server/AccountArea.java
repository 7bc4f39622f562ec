package server;

import org.json.JSONObject;

/** user/login and the account endpoints. */
class AccountArea extends Area {

	AccountArea(Store store) {
		super(store);
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("POST", "user/login")) {
			return login(req.json());
		}
		return null;
	}

	private Reply login(JSONObject body) throws Exception {
		JSONObject user = store.users.get(body.optString("username"));
		if (user == null || !user.getString("password").equals(body.optString("password"))) {
			return code(605, "用户名或密码错误");
		}
		JSONObject shown = new JSONObject(user.toString());
		shown.remove("password");
		JSONObject data = new JSONObject().put("user", shown)
				.put("sports", store.seed.getJSONArray("sports"))
				.put("addresses", store.seed.getJSONArray("addresses"));
		if (user.has("physique")) {
			data.put("physique", user.getJSONObject("physique"));
			shown.remove("physique");
		}
		Reply reply = ok(data);
		reply.headers.put("Set-Cookie", "JSESSIONID=" + store.newSession(user.getString("username")) + "; Path=/");
		return reply;
	}
}
