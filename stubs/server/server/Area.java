package server;

import org.json.JSONObject;

/** One area of the back end's endpoints; handle answers null for a path that is not its own. */
abstract class Area {

	protected final Store store;

	Area(Store store) {
		this.store = store;
	}

	abstract Reply handle(Request req) throws Exception;

	/** {"code":200,"message":"success","data":data} */
	static Reply ok(Object data) throws Exception {
		JSONObject o = new JSONObject().put("code", 200).put("message", "success");
		if (data != null) {
			o.put("data", data);
		}
		return Reply.json(o);
	}

	/** {"code":code,"message":message}: the back end's own error codes come with HTTP 200 */
	static Reply code(int code, String message) throws Exception {
		return Reply.json(new JSONObject().put("code", code).put("message", message));
	}

	/** The signed-in user, or null: callers answer 401 then. */
	static Reply unauthorized() throws Exception {
		return code(401, "请重新登录");
	}
}
