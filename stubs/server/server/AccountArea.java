/* Stand-in for the back end's account endpoints and its SMS gateway (user/login, registration, passwords). */
package server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * user/login and the account endpoints: registration, password reset and change, with SMS codes;
 * its SMS gateway serves PersonalArea's change of phone number too.
 */
public class AccountArea extends Area {

	/** how long an SMS code holds, in ms (the client counts down 120 s); tests may shorten it */
	public static long codeLife = 120 * 1000;

	/** the SMS gateway stand-in: the last code sent to each phone, and when */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> sentAt = new HashMap<String, Long>();
	/** phones whose registration code checked out, until their password is set */
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();

	AccountArea(Store store) {
		super(store);
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (req.is("POST", "user/login")) {
			return login(req.json());
		}
		if (req.is("POST", "user/code")) {
			String phone = req.json().optString("username");
			if (store.users.containsKey(phone)) {
				return code(409, "该手机号已注册");
			}
			return sendCode(phone);
		}
		if (req.is("POST", "user/verification/*/*")) {
			Reply bad = checkCode(req.parts[2], req.parts[3]);
			if (bad != null) {
				return bad;
			}
			verified.add(req.parts[2]);
			return ok(null);
		}
		if (req.is("POST", "user/password")) {
			return register(req.json());
		}
		if (req.is("POST", "user/password/code")) {
			String phone = req.json().optString("username");
			if (!store.users.containsKey(phone)) {
				return code(404, "该手机号未注册");
			}
			return sendCode(phone);
		}
		if (req.is("POST", "user/password/reset")) {
			return reset(req.json());
		}
		if (req.is("POST", "user/password/update")) {
			return update(req);
		}
		return null;
	}

	private Reply login(JSONObject body) throws Exception {
		JSONObject user = store.users.get(body.optString("username"));
		if (user == null || !user.getString("password").equals(body.optString("password"))) {
			return code(605, "用户名或密码错误");
		}
		JSONObject data = new JSONObject().put("user", shownUser(user))
				.put("sports", store.seed.getJSONArray("sports"))
				.put("addresses", store.seed.getJSONArray("addresses"));
		if (user.has("physique")) {
			data.put("physique", user.getJSONObject("physique"));
		}
		Reply reply = ok(data);
		reply.headers.put("Set-Cookie", "JSESSIONID=" + store.newSession(user.getString("username")) + "; Path=/");
		return reply;
	}

	/** A new 6-digit code replaces the phone's last one; the gateway prints it. */
	Reply sendCode(String phone) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		sentAt.put(phone, System.currentTimeMillis());
		System.out.println("sms " + phone + " " + code);
		return ok(null);
	}

	/** null when the code is the phone's live one, which it uses up; else the error reply */
	Reply checkCode(String phone, String code) throws Exception {
		if (!codes.containsKey(phone)) {
			return code(417, "验证失败");
		}
		if (System.currentTimeMillis() - sentAt.get(phone) >= codeLife) {
			codes.remove(phone);
			return code(408, "验证码已过期");
		}
		if (!codes.get(phone).equals(code)) {
			return code(606, "验证码错误");
		}
		codes.remove(phone);
		return null;
	}

	private Reply register(JSONObject body) throws Exception {
		String phone = body.optString("username");
		if (store.users.containsKey(phone)) {
			return code(409, "该手机号已注册");
		}
		if (!verified.remove(phone)) {
			return code(417, "请先验证手机号");
		}
		store.addUser(new JSONObject().put("username", phone).put("password", body.getString("password"))
				.put("nickname", body.optString("nickname")).put("name", "").put("picture", "")
				.put("sex", JSONObject.NULL).put("age", 0).put("studentId", JSONObject.NULL)
				.put("height", 0).put("weight", 0).put("capacity", 0));
		return ok(null);
	}

	private Reply reset(JSONObject body) throws Exception {
		JSONObject user = store.users.get(body.optString("username"));
		if (user == null) {
			return code(404, "该手机号未注册");
		}
		if (!body.optString("newpassword").equals(body.optString("confirmPassword"))) {
			return code(400, "两次输入的密码不一致");
		}
		Reply bad = checkCode(user.getString("username"), body.optString("code"));
		if (bad != null) {
			return bad;
		}
		user.put("password", body.getString("newpassword"));
		return ok(null);
	}

	private Reply update(Request req) throws Exception {
		if (req.user == null) {
			return unauthorized();
		}
		JSONObject body = req.json();
		if (!req.user.getString("password").equals(body.optString("password"))) {
			return code(607, "原密码错误");
		}
		if (!body.optString("newpassword").equals(body.optString("confirmPassword"))) {
			return code(400, "两次输入的密码不一致");
		}
		req.user.put("password", body.getString("newpassword"));
		store.endSession(req.session);
		return ok(null);
	}
}
