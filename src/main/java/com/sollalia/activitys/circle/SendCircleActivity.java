/*
 * Lets the user post a mood entry of text plus chosen images to the circle server. The static
 * photos list is shared state. onCreate empties it, nothing in this class adds to it, the grid
 * opens PicturesActivity from the add cell, onResume redraws the grid from it, and send reads it
 * to shape the request. onSkip allows only one request at a time through isSending, and both
 * callbacks reset that flag. On success the list is cleared, result 200 is set and the screen
 * closes. A 401 reply wipes the session and opens login.
 */
package com.sollalia.activitys.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发表说说：文字和最多9张图片
 */
public class SendCircleActivity extends Activity {

	/**
	 * Cap on grid cells. getCount never returns more than this, so once 9 paths are chosen the add
	 * cell is no longer drawn.
	 */
	public static final int MAX_PHOTOS = 9;
	/** 选中的图片路径，由 ImageGridActivity 加入 */
	public static List<String> photos = new ArrayList<String>();

	private Context mContext;
	private EditText contentEt;
	private GridView gridView;
	private GridAdapter adapter;
	/**
	 * Set just before send and cleared in both callbacks. While it is true, further taps on send
	 * are ignored rather than queued.
	 */
	private boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_circle_activity);
		mContext = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		// The list is static and outlives this screen, so clearing it here keeps paths from an
		// earlier visit out of a new post.
		photos.clear();
		((TextView) findViewById(R.id.tv_title)).setText(R.string.send_circle);
		TextView skipTv = (TextView) findViewById(R.id.tv_skip);
		skipTv.setVisibility(View.VISIBLE);
		skipTv.setText(R.string.send);
		contentEt = (EditText) findViewById(R.id.et_content);
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at index photos.size() is the trailing add cell, and taps on photo
				// cells do nothing. With 9 photos no cell has that index, so the picker cannot
				// open.
				if (position == photos.size()) {
					startActivity(new Intent(mContext, PicturesActivity.class));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid when coming back from the picker, because the shared list may have
		// changed while this screen was paused.
		adapter.notifyDataSetChanged();
	}

	public void onBack(View view) {
		finish();
	}

	/** 发送 */
	public void onSkip(View view) {
		String content = contentEt.getText().toString().trim();
		// Refuses a post with neither text nor images. Text of only spaces counts as empty because
		// of the trim above.
		if (content.equals("") && photos.size() == 0) {
			Toast.makeText(mContext, getResources().getString(R.string.please_entry_description), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isSending) {
			isSending = true;
			send(content);
		}
	}

	/** 文字按 JSON 发送；有图片时字段放在参数里，图片为多个 "file" 部分 */
	private void send(String content) {
		// Coordinates stay 0,0 when no last known fix exists, and the post is still sent.
		double latitude = 0, longitude = 0;
		Location location = getLocation(mContext);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		JSONObject mood = JsonUtils.getSendMoodJson(GjtcUtils.getPreUser(mContext).getId(), content, longitude, latitude);
		RequestParams params = new RequestParams();
		// Session id and token from preferences go as headers on both the multipart and the JSON
		// form.
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		// A multipart body cannot also carry the JSON, so each top-level key of the mood object
		// becomes a query-string parameter through optString. Each path becomes its own part named
		// file, typed as JPEG. Without photos the JSON itself is the UTF-8 body.
		if (photos.size() > 0) {
			Iterator<String> keys = mood.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.addQueryStringParameter(key, mood.optString(key));
			}
			MultipartEntity mpEntity = new MultipartEntity();
			for (String path : photos) {
				mpEntity.addPart("file", new FileBody(new File(path), "image/jpeg"));
			}
			params.setBodyEntity(mpEntity);
		} else {
			params.addHeader("Content-Type", "application/json");
			try {
				params.setBodyEntity(new StringEntity(mood.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://www.sports-circle.example/sports-web/circle/mood";
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared first, so a new send is allowed whatever the reply holds, including
				// replies that fail to parse below.
				isSending = false;
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// 200 means posted: the selection is emptied, result code 200 goes back to the
					// caller and the screen closes. 401 means the session is gone. Any other code
					// shows the failure toast.
					if (json.getInt("code") == 200) {
						Toast.makeText(mContext, getResources().getString(R.string.send_successful), Toast.LENGTH_SHORT).show();
						photos.clear();
						setResult(200);
						finish();
					} else if (json.getInt("code") == 401) {
						startLoginActivity();
					} else {
						Toast.makeText(mContext, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isSending = false;
				Toast.makeText(mContext, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 最近一次定位；没有时为 null（发现页也用它） */
	public static Location getLocation(Context context) {
		// Tries the GPS provider first and falls back to the network provider when GPS has no fix.
		// Any exception, such as a SecurityException when location permission is missing, yields
		// null.
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Clears stored user data and closes the circle list and personal screens through their static
	 * instance fields if they are open. It then opens login and closes this screen.
	 */
	private void startLoginActivity() {
		GjtcUtils.cleanData(mContext);
		if (CircleFragment.instance != null) {
			CircleFragment.instance.finish();
		}
		if (PersonalActivity.instance != null) {
			PersonalActivity.instance.finish();
		}
		startActivity(new Intent(mContext, LoginActivity.class));
		finish();
	}

	/** 已选图片，最后一格是添加 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for add until the cap is reached. For example, 3 photos give 4 cells
			// and 9 photos give 9 cells with no add cell.
			return photos.size() < MAX_PHOTOS ? photos.size() + 1 : MAX_PHOTOS;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.send_grid_item, parent, false);
			}
			ImageView imageIv = (ImageView) convertView.findViewById(R.id.iv_image);
			// The cell at index photos.size() shows the add icon. Others decode the file with
			// inSampleSize 4, a quarter of the width and height, to keep bitmap memory small.
			if (position == photos.size()) {
				imageIv.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				imageIv.setImageBitmap(BitmapFactory.decodeFile(photos.get(position), options));
			}
			return convertView;
		}
	}
}
