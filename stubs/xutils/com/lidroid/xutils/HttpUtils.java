// Stand-in for xUtils 2's HttpUtils: send (GET, POST, DELETE, with or without a body) and download,
// through Apache httpclient on a worker thread; the callbacks come back on the main looper.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Where the system property gjtc.server is set, it replaces the scheme://host[:port] of the url. */
	static String serverUrl(String url) {
		String server = System.getProperty("gjtc.server");
		return server == null ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", server);
	}

	/**
	 * Unlike xUtils, send returns nothing, so a caller gets no HttpHandler with which to cancel
	 * the request; the same holds for download.
	 */
	public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		start(method, url, params, callBack, null);
	}

	public void download(String url, String target, RequestCallBack<File> callBack) {
		start(HttpMethod.GET, url, null, callBack, new File(target));
	}

	private <T> void start(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack, final File target) {
		// Each request gets its own thread and its own DefaultHttpClient, shut down afterwards,
		// where xUtils runs requests on a shared thread pool; onStart is never called here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final T result = execute(method, url, params, callBack, target);
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (final HttpException e) {
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private <T> T execute(HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack,
			File target) throws HttpException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			StringBuilder uri = new StringBuilder(serverUrl(url));
			if (params != null && !params.getQueryStringParams().isEmpty()) {
				uri.append(uri.indexOf("?") < 0 ? '?' : '&');
				uri.append(URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8"));
			}
			HttpRequest request = new HttpRequest(method, uri.toString());
			if (params != null) {
				for (Header header : params.getHeaders()) {
					request.addHeader(header);
				}
				request.setEntity(params.getEntity());
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status < 200 || status >= 300) {
				EntityUtils.consume(entity);
				throw new HttpException(status, response.getStatusLine().getReasonPhrase());
			}
			if (target == null) {
				return (T) (entity == null ? "" : EntityUtils.toString(entity, "UTF-8"));
			}
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			final long total = entity.getContentLength();
			long current = 0;
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					final long loaded = current;
					// onLoading is posted once for every buffer read, up to 8192 bytes each,
					// whereas xUtils limits these progress calls by the callback's rate.
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, loaded, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			return (T) target;
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
