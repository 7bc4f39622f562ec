package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class Reply {

	final int status;
	final String type;
	final byte[] body;
	final Map<String, String> headers = new LinkedHashMap<String, String>();

	Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	static Reply json(JSONObject o) {
		return new Reply(200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}
}
