/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh list, and opens an order's
 * exercise details when a row is tapped. request builds the URL from the stored user id and
 * pageNum and passes it to HttpConnection with a new MyHandle. On success the handler fills mlist
 * through parseJson, which rebinds through initData; when no data comes back it toggles the empty
 * view instead, and a 401 sends the user to login. pageNum is reset to 1 by onResume and by
 * pull-down, advanced by load-more, and stepped back on an error result or an unexpected code. A
 * partial wake lock is held from each request until its result is handled.
 */
package com.sollalia.activitys.personal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.exercise.ExerciseDetailsActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.MyProAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity implements OnRefreshListener {
	
	private static final boolean DEBUG = false;
	private static final String TAG = MyOrderActivity.class.getSimpleName();
	
	private Context mContext;
	private TextView titleTv;
	private RefreshListView listView;
	private MyProAdapter adapter;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	/**
	 * Page of the next or last request; page 1 replaces mlist, and higher pages append to it.
	 */
	private int pageNum = 1;
	/**
	 * Rows given to the adapter; the list is only cleared or appended to in place.
	 */
	List<ExerciseInfo> mlist = new ArrayList<ExerciseInfo>();
	private TextView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity);
		mContext = MyOrderActivity.this;
		
		// The lock is created before initView, whose first request acquires it.
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);       
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , TAG);
		GjtcUtils.setStatusBar(MyOrderActivity.this, mContext.getResources().getColor(R.color.title_color));
		initView();
	}

	/**
	 * Fetches page 1 when online, otherwise shows a toast. The list has no adapter until a page
	 * with data reaches parseJson.
	 */
	private void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		mEmptyView = (TextView)findViewById(R.id.tv_empty);
		listView = (RefreshListView)findViewById(R.id.listview);
		
		titleTv.setText(mContext.getResources().getString(R.string.my_order));
		if(GjtcUtils.isNetworkAvailable(mContext)){
			request();
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void initData() {
		// the first page binds the adapter; later pages only refresh it, so the list keeps its place
		if(adapter == null){
			adapter = new MyProAdapter(mContext, mlist, 2);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		listView.setOnRefreshListener(this);
		// The click listener is set again with each page. The clicked row is read from the clicked
		// AdapterView's adapter at that position, and its id opens ExerciseDetailsActivity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ExerciseInfo info = (ExerciseInfo) arg0.getAdapter().getItem(arg2);
				starExerciseDetailsActivity(info.getId());
			}
		});
	}
	
	private void starExerciseDetailsActivity(int id){
		try {
			Intent intent = new Intent(mContext, ExerciseDetailsActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sleeps one second on a background thread, then reloads from page 1 on the main thread when
	 * online; the header hides either way.
	 */
	@Override
	public void onDownPullRefresh() {
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(1000);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(GjtcUtils.isNetworkAvailable(mContext)){
					pageNum = 1;
					request();
					// request() only starts the fetch, so this redraws the current rows. The
					// fetched page is shown later in parseJson.
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
				}
				listView.hideHeaderView();
			}
			
		}.execute();
	}

	/**
	 * Same delay, then the next page. For example, with pages 1 and 2 shown, pageNum becomes 3 and
	 * the URL ends in /3/10; if page 3 then fails, pageNum goes back to 2.
	 */
	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(1000);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The page number is advanced only when the page is requested (and stepped back if
				// the request fails), so the following load asks for the page that was missed.
				if(GjtcUtils.isNetworkAvailable(mContext)){
					pageNum++;
					request();
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
				}
				listView.hideFooterView();
			}
			
		}.execute();
		
	}
	/**
	 * Acquires the wake lock and issues a GET. The base path has no trailing slash, so one is
	 * added before the id; for example, user id 7 on page 3 gives the order path followed by
	 * /7/3/10.
	 */
	private void request(){
		try{
			if(wl != null){
				wl.acquire();
				// With reference counting off, a single release in the handler frees the lock
				// after any number of acquires.
				wl.setReferenceCounted(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// The handler is made on the main thread, so its results, and the list updates they
		// trigger, run there.
		MyHandle handler = new MyHandle();
		String url = "https://www.api-host.example/sports-web/user/order";
		StringBuffer sb = new StringBuffer(url);
		sb.append("/"+GjtcUtils.getPreUser(mContext).getId());
		sb.append("/"+pageNum);
		sb.append("/10");
		new HttpConnection(handler).get(sb.toString(), null,null, mContext);
	}
	
	/**
	 * Result codes from HttpConnection: 0 and 1 release the lock, 1 also steps the page back and
	 * shows an error, and 5 delivers the JSON body in msg.obj.
	 */
	public class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConnection.DID_START:
					if(wl != null){
						wl.release();
					}
					break;
				case HttpConnection.DID_ERROR:
					if(wl != null){
						wl.release();
					}
					pageNum--;
					Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
					break;
				case HttpConnection.JSON_SUCCEED:
					try {
						JSONObject ject = new JSONObject(msg.obj.toString());
						if(ject.getInt("code") == 200){
							// A null "data" on page 1 means the user has no orders left: the
							// earlier rows are cleared, and the empty view shows.
							if(ject.isNull("data")){
								listView.LoadMore();
								if(pageNum == 1 && adapter != null){
									mlist.clear();
									adapter.notifyDataSetChanged();
								}
								if(mEmptyView != null){
									mEmptyView.setVisibility(View.VISIBLE);
									listView.setEmptyView(mEmptyView);
								}
							}else{
								// Data is present, so the empty view is hidden before the rows are
								// parsed.
								mEmptyView.setVisibility(View.GONE);
								parseJson(ject.getJSONArray("data"));
							}
						}else if(ject.getInt("code") == 401){
							startLoginActivity(mContext);
						}else{
							// Any other code undoes the page step, so the next load-more repeats
							// that page.
							pageNum--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached on every JSON outcome, including a parse failure, which leaves
					// pageNum unchanged.
					if(wl != null){
						wl.release();
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Adds one ExerciseInfo per element, clearing mlist first on page 1. A missing or mistyped
	 * field throws out of the loop: the rows added before it remain, but initData is skipped, so
	 * the list is not refreshed.
	 */
	private void parseJson(JSONArray array){
		try {
			if(pageNum == 1 && mlist.size() > 0){
				mlist.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject jeObject = array.getJSONObject(i);
				int id = jeObject.getInt("id");
				String name = jeObject.getString("name");
				String introduction = jeObject.getString("introduction");
				double price = jeObject.getDouble("price");
				int studentsLimit = jeObject.getInt("studentsLimit");
				int joinNum = jeObject.getInt("joinNum");
				String address = jeObject.getString("address");
				String status = jeObject.getString("status");
				jeObject.getString("beginTime");
				String sportName = jeObject.getString("itemTypeName");
				String orderStatus = jeObject.getString("orderStatus");
				String orderDate = jeObject.getString("orderDate");
				int orderId = jeObject.getInt("orderId");
				ExerciseInfo info = new ExerciseInfo();
				info.setId(id);
				info.setProjectName(name);
				info.setIntroduction(introduction);
				info.setPrice(price);
				info.setStudentsLimit(studentsLimit);
				info.setJoinNum(joinNum);
				info.setAddress(address);
				info.setProState(status);
				info.setBeginTime(orderDate);
				info.setSportName(sportName);
				info.setOrderStatus(orderStatus);
				info.setOrderId(orderId);
				mlist.add(info);
			}
			// The adapter over mlist is refreshed with every page, so the list shows all of it.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finishes the PersonalActivity instance when set, clears stored user data, starts
	 * LoginActivity and closes this screen.
	 */
	private void startLoginActivity(Context mContext) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			if(PersonalActivity.instance != null){
				PersonalActivity.instance.finish();
			}
			GjtcUtils.cleanData(mContext);
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Has the public View-argument signature that an android:onClick layout attribute calls.
	 */
	public void onBack(View v){
		finish();
	}
	
	/**
	 * Reloads from page 1 on every return to the foreground when online, including right after
	 * onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(GjtcUtils.isNetworkAvailable(mContext)){
			pageNum = 1;
			request();
		}
	}
}
