/* Stand-in for the back end: an HTTP reply of the server stand-in. */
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

	/** an mp4 of the size: an ISO file-type box and padding */
	static Reply mp4(int size) {
		byte[] body = new byte[size];
		byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(head, 0, body, 0, head.length);
		return new Reply(200, "video/mp4", body);
	}
}
