/*
 * Shows the video-teaching list. On creation it requests the video list from the server through
 * HttpConnection, whose results arrive at MyHandle. A code-200 reply has its "data" array turned
 * into VideoInfo items, and each item's URL is saved under "url"+id in "video_preference" for
 * VideoActivity to download from. Tapping a row opens VideoActivity with that item's id and title.
 * A code-401 reply clears stored data and switches to the login screen.
 */
package com.sollalia.activitys.settings.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.adapter.VideoAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.VideoInfo;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频学习页面
 */
public class VideoListActivity extends Activity {

	private final static String TAG = "VideoListActivity";
	private final static boolean DEBUG = false;
	private Context mContext;
	private ListView listView;
	private TextView titleTv;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	/**
	 * Items are only appended, never cleared, and the adapter reads this list by position.
	 */
	private ArrayList<VideoInfo> mList=new ArrayList<VideoInfo>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list_activity);
		// The application context is used for the toasts, the preferences, the adapter and the
		// intents.
		mContext = getApplicationContext();
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		GjtcUtils.setStatusBar(this,mContext.getResources().getColor(R.color.title_color));
		
		initView();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.listview);
		titleTv.setText(mContext.getResources().getString(R.string.video_teach));
		
		// Without a network only a toast is shown and the list stays empty.
		if (GjtcUtils.isNetworkAvailable(mContext)) {
			request();
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
		}
	}

	private void request() {
		try {
			if(wl!=null){
				wl.acquire();
				wl.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyHandle handler = new MyHandle();
		String url = "http://www.sports-service.example/sports-web//common/video";
		StringBuffer sb = new StringBuffer(url);
		HttpConnection client = new HttpConnection(handler);
		// HttpConnection reports its progress back as messages to the given handler.
		client.get(sb.toString(), null, null,mContext);
	}

	public class MyHandle extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.DID_ERROR:
				if (wl != null) {
					wl.release();
				}
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;
			case HttpConnection.JSON_SUCCEED:
				JSONObject ject;
				try {
					ject = new JSONObject(msg.obj.toString());
					// Only code 200 with a non-null "data" fills the list and only 401 forces
					// login; other codes are ignored, and malformed JSON is only logged.
					if (ject.getInt("code") == 200) {
						if (!ject.isNull("data")) {
							parseJson(ject.getJSONArray("data"));
						}
					}else if (ject.getInt("code")==401){
						startLoginActivity(mContext);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (wl != null) {
					wl.release();
				}
				break;
			}
		}
	}

	/**
	 * 解析Json并放入集合里
	 */
	private void parseJson(JSONArray jsonArray) {
		try {
			// Any missing field throws. The catch below then abandons the remaining items and
			// skips initData, while items already added stay in mList.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int id = jsonObject.getInt("id");
				String title = jsonObject.getString("title");
				String description = jsonObject.getString("description");
				String url = jsonObject.getString("url");
				String imgUrl = jsonObject.getString("imgUrl");
				VideoInfo info=new VideoInfo();
				info.setId(id);
				info.setDescription(description);
				info.setImgUrl(imgUrl);
				info.setTitle(title);
				info.setUrl(url);
				SharedPreferences preferences=getSharedPreferences("video_preference", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("url"+id, url);
				// Each URL is committed as its item is parsed, so VideoActivity finds it under the
				// same id passed in the intent.
				editor.commit();
				mList.add(info);
			}
			 initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initData() {
		// A new adapter is built over the same list on every successful parse.
		VideoAdapter adapter=new VideoAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(mContext, VideoActivity.class);
				try {
					// The position indexes mList directly, which holds because the adapter is
					// built over mList.
					intent.putExtra("id", mList.get(position).getId());
					intent.putExtra("title", mList.get(position).getTitle());
					VideoListActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void startLoginActivity(Context context) {
		Intent intent =  new Intent(context, LoginActivity.class);
		 try {
				// Stored data is cleared before the login screen opens, and finish() removes this
				// list from the back stack.
				GjtcUtils.cleanData(mContext);
			  startActivity(intent);
			  finish();
		 } 
		 catch (ActivityNotFoundException e) {
				e.printStackTrace();
		 }
	}
	
	public void onBack(View view) {
		finish();
	}

}
