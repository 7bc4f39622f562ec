/*
 * Shows the signed-in user's exercise records in a pull-to-refresh list. Records come from the
 * server page by page when the network is up, and from the local database otherwise.
 * startRecordRequest asks for page pageNum at 10 rows per page. RecordHandle gets the reply on the
 * main thread, and proJson saves each new record locally. initData then rebuilds the list from the
 * database. The flag field, set from whether the last page was full, gates loading more and
 * stepping pageNum back after a failed request, and a server code of 611 sends the user to login.
 */
package com.sollalia.activitys.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.adapter.RecordAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.RecordInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动记录
 */
public class RecordActivity extends Activity implements OnRefreshListener {

	private Context mContext;
	private TextView titleTv;

	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private RefreshListView listView;
	private RecordAdapter adapter;
	/**
	 * Rows shown by the adapter; proJson appends fetched records here, but initData replaces the
	 * whole list with a fresh database read.
	 */
	private List<RecordInfo> list = new ArrayList<RecordInfo>();
	private Handler Recordhandler;
	private static final String findUrl = "http://www.fitness-app.example/sports-web/record";
	private String userName;
	/**
	 * Page number sent to the server, starting at 1; onLoadingMore raises it and a failed
	 * later-page request lowers it again.
	 */
	private int pageNum = 1;
	private TextView mEmptyView;
	private static final String TAG = RecordActivity.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * True only when the last page returned exactly 10 rows, so another page may exist; false
	 * after a short or empty page.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_fragment);
		mContext = this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// Partial wake lock keeps the CPU running while a request is in flight; RecordHandle
		// releases it.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		initView();
	}

	public void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.sport_record));
		listView = (RefreshListView) findViewById(R.id.record_lv);
		mEmptyView = (TextView) findViewById(R.id.tv_empty);
		userName = GjtcUtils.getPreUser(mContext).getUsername();
		//查看本机是否有网络
		if (GjtcUtils.isNetworkAvailable(mContext)) {
			//从服务器获取运动记录数据
			startRecordRequest();
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			//从数据库获取运动记录数据
			initData();
		}
	}

	private void initData() {
		if (mEmptyView != null) {
			listView.setEmptyView(mEmptyView);
		}
		// The bound passed grows with the page count, e.g. pageNum 2 gives 20, so the list is
		// rebuilt with every page fetched so far rather than appended.
		list = GjtcTestContract.displayEerciseRecordData(mContext, userName, 1, pageNum * 10);
		adapter = new RecordAdapter(mContext, list);
		listView.setAdapter(adapter);
		// The listener is registered only after an adapter is set, so refresh callbacks never run
		// with a null adapter.
		listView.setOnRefreshListener(this);
	}

	/**
	 * 从服务器中获取运动记录的Json数据
	 */
	public void startRecordRequest() {

		try {
			if (wl != null) {
				wl.acquire();
				// With reference counting off, one release frees the lock however many times
				// acquire ran across page requests.
				wl.setReferenceCounted(false);
			}
			Recordhandler = new RecordHandle();
			StringBuffer sf = new StringBuffer(findUrl);
			// Path is page then page size: pageNum 2 gives findUrl + "/2/10".
			sf.append("/" + pageNum);
			sf.append("/" + 10);
			new HttpConnection(Recordhandler).get(sf.toString(), null, null, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDownPullRefresh() {
		// Pull-down makes no new request; it waits a second and redraws from the current list.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(1000);
				return null;
			}

			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				listView.hideHeaderView();
			}

		}.execute();
	}

	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(1000);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (flag) {
					// the page advances only with a request; a failed one steps it back
					if (GjtcUtils.isNetworkAvailable(mContext)) {
						pageNum++;
						startRecordRequest();
					} else {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
					}
				}
				adapter.notifyDataSetChanged();
				listView.hideFooterView();
			}

		}.execute();
	}

	private void proJson(JSONArray data) {

		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonData = data.getJSONObject(i);
				int id = jsonData.getInt("sportId");
				String name = jsonData.getString("exerciseName");
				int times = jsonData.getInt("times");
				String totalStr = jsonData.getString("amount");
				String date = jsonData.getString("date");
				RecordInfo info = new RecordInfo();
				info.setName(name);
				info.setSportId(id);
				info.setTimes(times);
				info.setTotalStr(totalStr);
				info.setStartingTime(date);
				list.add(info);
				List<RecordInfo> details = GjtcTestContract.findEerciseRecordData(mContext, userName, id, date);
				// A record is saved locally only when the lookup by user, sport id and date
				// returns null, so refetching a page does not store it twice.
				if (details == null) {
					GjtcTestContract.addExerciseRecordData(mContext, userName, name, date, totalStr, times, id, 1);
				}
			}
			// A full page of 10 means more may follow; 9 or fewer ends paging, so onLoadingMore
			// stops requesting.
			flag = data.length() == 10;
			if (data.length() < 10) {
				listView.LoadMore();
			}
			// The shown list then comes from the local store, which now includes the rows just
			// fetched.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 100 from a started activity reloads the list from the database.
		if (100 == resultCode) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("deprecation")
	private void starLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			// Stored data is cleared before login opens, and this screen finishes so Back does not
			// return to it.
			GjtcUtils.cleanData(mContext);
			startActivity(intent);
			finish();
		} catch (Exception e) {
		}
	}
	
	public class RecordHandle extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				if (wl != null)
					wl.release();
				break;
			case HttpConnection.DID_ERROR:
				if (wl != null)
					wl.release();
				// Undoes the increment made in onLoadingMore, so the same page is asked for on the
				// next load-more.
				if (flag)
					pageNum--;
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT)
						.show();
				break;
			case HttpConnection.JSON_SUCCEED:
				// 获取 服务器的json数据
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					int code = jo.getInt("code");
					if (DEBUG) {
						Log.e(TAG, "proJson-->>" + jo.toString());
						Log.e(TAG, "code-->>" + code);
					}
					if (code == 200) {
						// A 200 reply with null data is treated as an empty page: the list is
						// shown from the database without calling proJson.
						if (jo.isNull("data")) {
							listView.LoadMore();
							initData();
						} else {
							proJson(jo.getJSONArray("data"));
						}
					}else if(code == 611){
						starLoginActivity();
					}else if(flag){
						pageNum--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Released after every JSON reply, whatever the code and even if parsing threw.
				if (wl != null)
					wl.release();
				break;
			default:
				break;
			}
		};
	}


	public void onBack(View view) {
		finish();
	}
	

}
