// Stand-in for xUtils 2's BitmapUtils: display loads the image over HTTP on a worker thread and sets
// it on the view on the main looper. No memory or disk cache is kept.
package com.lidroid.xutils;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	/**
	 * The diskCachePath is ignored in this stub, while xUtils keeps its disk cache of images
	 * there.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
	}

	public void display(final ImageView container, final String uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					InputStream in = client.execute(new HttpGet(HttpUtils.serverUrl(uri))).getEntity().getContent();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						HttpUtils.post(new Runnable() {
							@Override
							public void run() {
								container.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
