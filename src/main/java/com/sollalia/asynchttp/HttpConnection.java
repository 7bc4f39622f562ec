/*
 * Runs one HTTP request per instance and reports every result through a Handler. A public verb
 * method (get, post, put, delete, bitmap) stores the method code, URL, body and Context, then
 * hands the instance to ConnectionManager. run() holds a partial wake lock and builds a fresh
 * client. For GET, POST and PUT it adds the stored session and token headers. It sends a 200
 * response to a bitmap, file-download, JSON or header result depending on its content type. Each
 * outcome arrives on the Handler as a DID_* or *_SUCCEED message, and the session cookie and token
 * go to preferences through GjtcUtils.
 */
package com.sollalia.asynchttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.sollalia.utils.GjtcUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class HttpConnection implements Runnable {

	private static final boolean DEBUG = false;
	private static final String TAG = "HttpConnection";

	/**
	 * Internal request kinds, stored in method and switched on in run(). They share numbers with
	 * the DID_* codes but are never sent to the handler.
	 */
	private static final int GET = 0;
	private static final int POST = 1;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int BITMAP = 4;

	/**
	 * Values of Message.what sent to handler. DID_ERROR carries an Integer status code or the
	 * thrown Exception as obj, and DID_DOWNLOAD an Integer percent. DOWNLOAD_SUCCEED carries the
	 * header array for an octet-stream download or the saved path for media. JSON_SUCCEED carries
	 * the body String, and DID_SUCCEED a Bitmap or the header array.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	public static final int DID_DOWNLOAD = 3;
	public static final int DOWNLOAD_SUCCEED = 4;
	public static final int JSON_SUCCEED = 5;

	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();
	private Handler handler;
	private HttpClient httpClient;
	private int method;
	private String url;
	private String data;
	private HashMap hm;
	private Context mContext;

	/**
	 * new Handler() binds to the looper of the constructing thread, so call this on a thread that
	 * has one; results are then delivered on that thread.
	 */
	public HttpConnection() {
		this(new Handler());
	}

	public HttpConnection(Handler _handler) {
		handler = _handler;
	}

	/**
	 * Fields are set before push because run() reads them once the manager starts this instance.
	 */
	private void create(int method, String url, String data, HashMap hm,
			Context context) {
		this.method = method;
		// gjtc.server：把请求地址的 scheme://host[:port] 换成这台机器上的服务
		String server = System.getProperty("gjtc.server");
		this.url = server == null ? url : url.replaceFirst("^\\w+://[^/]+", server);
		this.data = data;
		this.hm = hm;
		this.mContext = context;
		ConnectionManager.getInstance().push(this);
	}

	public void get(String url, String data, HashMap hm, Context context) {
		create(GET, url, null, hm, context);
	}

	public void post(String url, String data, HashMap hm, Context context) {
		create(POST, url, data, hm, context);
	}

	public void put(String url, String data, HashMap hm, Context context) {
		create(PUT, url, data, hm, context);
	}

	/**
	 * DELETE is sent without Cookie or Token headers and without a body.
	 */
	public void delete(String url, HashMap hm, Context context) {
		create(DELETE, url, null, hm, context);
	}

	/**
	 * Fetched with a plain GET without Cookie or Token headers, and always decoded as a bitmap
	 * whatever the Content-Type.
	 */
	public void bitmap(String uri, HashMap hm, Context context) {
		create(BITMAP, uri, null, hm, context);
	}

	PowerManager pm = null;
	PowerManager.WakeLock wl = null;

	@Override
	public void run() {
		// mContext must be non-null here. The partial wake lock keeps the CPU running while the
		// request is in flight.
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HttpConnection");
		if (wl != null) {
			wl.acquire();
			// With reference counting off, the single release() at the end frees the lock.
			wl.setReferenceCounted(false);
		}

		handler.sendMessage(Message.obtain(handler, DID_START));
		// A new client per run means its cookie store holds only cookies set during this request,
		// which is what getCookie reads. The 60000 ms socket timeout ends a read that gets no data
		// for 60 s.
		httpClient = new DefaultHttpClient();
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
		try {
			HttpResponse response = null;
			switch (method) {
			case GET:
				HttpGet request = new HttpGet(url);

				// The Cookie value is the stored sid string, in the name=value; form that
				// getCookie saves.
				if (GjtcUtils.isCookId(mContext)) {
					// 尝试使用免登陆
					request.addHeader(
							"Cookie",
							GjtcUtils.getPreference(mContext,
									"sid"));

				}
				if (GjtcUtils.isToken(mContext)) {
					request.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
				}
				response = httpClient.execute(request);
				break;

			case POST:
				HttpPost httpPost = new HttpPost(url);
				if (GjtcUtils.isCookId(mContext)) {
					httpPost.addHeader(
							"Cookie",
							GjtcUtils.getPreference(mContext,
									"sid"));
				}
				if (GjtcUtils.isToken(mContext)) {
					httpPost.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
				}
				httpPost.addHeader("Content-Type", "application/json");
				httpPost.addHeader("Accept", "application/json");
				// The body is sent as UTF-8 text, declared as JSON in both directions by the two
				// headers above.
				httpPost.setEntity(new StringEntity(data, HTTP.UTF_8));
				response = httpClient.execute(httpPost);
				break;
			case PUT:
				HttpPut httpPut = new HttpPut(url);
				
				if (GjtcUtils.isCookId(mContext)) {
					httpPut.addHeader(
							"Cookie",
							GjtcUtils.getPreference(mContext,
									"sid"));
				}
				if (GjtcUtils.isToken(mContext)) {
					httpPut.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
				}
				httpPut.addHeader("Content-Type", "application/json");
				httpPut.addHeader("Accept", "application/json");
				httpPut.setEntity(new StringEntity(data, HTTP.UTF_8));
				response = httpClient.execute(httpPut);
				break;
			case DELETE:
				HttpDelete delete = new HttpDelete(url);
				response = httpClient.execute(delete);
				break;
			case BITMAP:
				HttpGet bitmapget = new HttpGet(url);
				response = httpClient.execute(bitmapget);
				break;
			}
			// Only 200 reaches process(). 404 and any other status, including other 2xx codes such
			// as 204, send DID_ERROR with the code boxed as Integer in obj.
			int statcode = response.getStatusLine().getStatusCode();
			if (statcode == HttpStatus.SC_OK) {
				process(response);
			} else if (statcode == HttpStatus.SC_NOT_FOUND) {
				handler.sendMessage(Message.obtain(handler, DID_ERROR,
						statcode));
			} else {
				handler.sendMessage(Message.obtain(handler, DID_ERROR,
						statcode));
			}

		} catch (Exception e) {
			// Any failure, from network errors to file-write errors in the download helpers, sends
			// DID_ERROR with the exception. Control then goes on to didComplete and the wake-lock
			// release.
			e.printStackTrace();
			Log.d("Exception", "Exception!!!");
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		}
		// Reached on success and on caught failure, so the manager hears of completion in both
		// cases.
		ConnectionManager.getInstance().didComplete(this);

		if (wl != null) {
			wl.release();
		}
	}

	/**
	 * Cookies are harvested before the body is read. The status check repeats the one in run() and
	 * is always true on the shown call path.
	 */
	private void process(HttpResponse response) throws IllegalStateException,
			IOException {
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			getCookie(httpClient);
		}
		Header[] hd = response.getAllHeaders();
		String contentype = "";
		long filelength = 0;
		// Header names are matched case-sensitively, so a lowercase content-type leaves contentype
		// empty and falls to the last branch. Content-Length goes through Integer.parseInt, so a
		// value above Integer.MAX_VALUE throws and ends as DID_ERROR.
		for (int i = 0; i < hd.length; i++) {
			Log.d("response", hd[i].getName() + ":" + hd[i].getValue());
			if (hd[i].getName().equals("Content-Type")) {
				contentype = hd[i].getValue();
			}
			if (hd[i].getName().equals("Content-Length")) {
				filelength = Integer.parseInt(hd[i].getValue());
			}
		}

		// Order matters: BITMAP wins over any type. octet-stream must match exactly, so one with a
		// parameter falls to the last branch. The others use contains, so application/json;
		// charset=utf-8 still reaches the JSON branch.
		if (method == BITMAP) {
			processBitmapEntity(response.getEntity());
		} else if (!"".equals(contentype)
				&& contentype.equals("application/octet-stream")) {
			processEntityApk(response, filelength);
		} else if (!"".equals(contentype) && contentype.contains("audio")) {
			// The file name is the text after the last '/'; for example, .../media/a.mp3 gives
			// a.mp3. With no '/' the whole URL is used, and any query string stays in the name.
			String filename = url.substring(url.lastIndexOf("/") + 1);
			processEntityMedia(response, filelength, filename);
		} else if (!"".equals(contentype) && contentype.contains("video/mp4")) {
			String filename = url.substring(url.lastIndexOf("/") + 1);
			processEntityMedia(response, filelength, filename);
		} else if (!"".equals(contentype) && contentype.contains("video/x-ms-wmv")) {
			// WMV files are named by their byte count; for example, a 52430-byte body is saved as
			// file 52430.
			String filename = String.valueOf(filelength);
			processEntityMedia(response, filelength, filename);
		}else if (!"".equals(contentype)
				&& contentype.contains("application/json")) {
			processEntityJson(response, filelength);
		} else {
			Message message = Message.obtain(handler, DID_SUCCEED, hd);
			handler.sendMessage(message);
		}
	}

	/**
	 * Streams the body in 1 KB chunks to the private file tmp.apk, replacing an earlier one, and
	 * reports progress as it goes.
	 */
	private void processEntityApk(HttpResponse response, long filelength)
			throws IllegalStateException, IOException {
		InputStream br = response.getEntity().getContent();
		Header[] hd = response.getAllHeaders();
		FileOutputStream fout = mContext.openFileOutput("tmp.apk",
				Context.MODE_PRIVATE);
		byte[] bt = new byte[1024];
		int byteread = 0;// 每次读取的byte
		long currDownFileLength = 0;
		int currDownPercent = 0;
		int download_precent = 0;
		while ((byteread = br.read(bt)) > 0) {
			fout.write(bt, 0, byteread);
			fout.flush();

			currDownFileLength += byteread;
			// Integer percent of Content-Length; when the length is unknown (0) it stays 0 and no
			// progress message is sent. A message goes out only after a rise of at least 2 points.
			// For example, with 100000 bytes, reads of 1024 give 1, 2, 3, 4…, so reports are sent
			// at 2, 4 and so on.
			currDownPercent = filelength > 0 ? (int) (currDownFileLength * 100 / filelength) : 0;

			if (currDownPercent - download_precent >= 2) {
				Log.d("test", "currDownPercent:" + currDownPercent);
				download_precent = currDownPercent;
				Message message = Message.obtain(handler, DID_DOWNLOAD,
						currDownPercent);
				handler.sendMessage(message);
			}

		}
		fout.close();
		br.close();
		// obj is the full response header array.
		Message message = Message.obtain(handler, DOWNLOAD_SUCCEED, hd);
		handler.sendMessage(message);
	}

	private void processEntityMedia(HttpResponse response, long filelength,
			String filename) throws IllegalStateException, IOException {
		
		Log.d("EntityMedia", "filename:"+filename);
		
		InputStream br = response.getEntity().getContent();
		FileOutputStream fout = mContext.openFileOutput(filename,
				Context.MODE_PRIVATE);
		byte[] bt = new byte[1024];
		int byteread = 0;// 每次读取的byte
		long currDownFileLength = 0;
		int currDownPercent = 0;
		int download_precent = 0;
		while ((byteread = br.read(bt)) > 0) {
			fout.write(bt, 0, byteread);
			fout.flush();

			currDownFileLength += byteread;
			currDownPercent = filelength > 0 ? (int) (currDownFileLength * 100 / filelength) : 0;

			if (currDownPercent - download_precent >= 2) {
				Log.d("test", "currDownPercent:" + currDownPercent);
				download_precent = currDownPercent;
				Message message = Message.obtain(handler, DID_DOWNLOAD,
						currDownPercent);
				handler.sendMessage(message);
			}

		}
		fout.close();
		br.close();
		// The reported path is a fixed directory prefix plus the file name; it is not taken from
		// mContext.
		String url = "/data/data/com.gj.test/files/" + filename;
		Message message = Message.obtain(handler, DOWNLOAD_SUCCEED, url);
		handler.sendMessage(message);
	}

	/**
	 * Lines are joined with no separator, so newlines in the body are dropped. The reader uses the
	 * default charset.
	 */
	private void processEntityJson(HttpResponse response, long filelength)
			throws IllegalStateException, IOException {
		StringBuilder builder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent()));
		for (String s = bufferedReader.readLine(); s != null; s = bufferedReader
				.readLine()) {
			builder.append(s);
		}
		String json = builder.toString();
		Message message = Message.obtain(handler, JSON_SUCCEED, json);
		handler.sendMessage(message);
	}

	private void processBitmapEntity(HttpEntity entity) throws IOException {
		// BufferedHttpEntity reads the whole body into memory first. decodeStream returns null for
		// data it cannot decode, and that null is sent as the obj of DID_SUCCEED.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
		handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bm));
	}

	/**
	 * Reads this request's cookies and builds name=value; strings for JSESSIONID and Token only.
	 * For example, JSESSIONID abc gives JSESSIONID=abc;.
	 */
	private void getCookie(HttpClient httpClient) {
		List<Cookie> cookies = ((AbstractHttpClient) httpClient)
				.getCookieStore().getCookies();
		StringBuffer token = new StringBuffer();
		StringBuffer sid = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (cookieName.equals("JSESSIONID")
					&& !TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				sid.append(cookieName + "=");
				sid.append(cookieValue + ";");
			}
			if (cookieName.equals("Token")
					&& !TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				token.append(cookieName + "=");
				token.append(cookieValue + ";");
			}

		}
		// With a sid already stored, a non-empty new string replaces it after cleanSid; with none
		// stored, the new string is saved even when empty. The token is saved only when none is
		// stored, so here a later Token cookie does not replace it.
		if (GjtcUtils.isCookId(mContext)) {
			// 与本地cookieid进行比较
			if (!sid.equals(GjtcUtils.getPreference(mContext, "sid"))
					&& !sid.toString().equals("") && !sid.toString().isEmpty()) {
				GjtcUtils.cleanSid(mContext);
				GjtcUtils.savePreference(mContext, "sid", sid.toString());
			}
		} else {
			GjtcUtils.savePreference(mContext, "sid", sid.toString());
		}
		
		if (!GjtcUtils.isToken(mContext)) {
			GjtcUtils.saveTokenPre(mContext, "tokenid",
					token.toString());
		}
	}

	/**
	 * Shuts down this client's connection manager and closes its connections. Before run() creates
	 * the client, this does nothing.
	 */
	public void stopRequest() {
		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}
}
