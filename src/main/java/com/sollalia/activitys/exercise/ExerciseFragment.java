/*
 * Shows a paged list of exercise courses fetched over HTTP, filtered by a sport project and an
 * area that the user picks in popup windows. Setup runs from onCreate through initView and
 * initData, which binds an adapter directly to mlist, and then calls request(). request() builds a
 * path URL from the filter fields and pageNum, and its MyHandle callback parses the reply into
 * mlist through parseJson. Refresh, load-more, filter changes and onResume all change pageNum,
 * sportId, addressId or parent before calling request(). A partial wake lock is acquired per
 * request and released by the handler.
 */
package com.sollalia.activitys.exercise;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.adapter.AreaAdapter;
import com.sollalia.adapter.CityAdapter;
import com.sollalia.adapter.ExerciseAdapter;
import com.sollalia.adapter.ProjectAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.CityInfo;
import com.sollalia.bean.ExerciseInfo;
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
 * 体育训练
 *
 */
@SuppressLint("HandlerLeak") 
public class ExerciseFragment extends FragmentActivity implements OnRefreshListener, OnClickListener{
    
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private static final String TAG = "ExerciseFargment";
	private static final boolean DEBUG = false;
	private ExerciseAdapter adapter;
	private RefreshListView listView;
	private TextView projectTv, areaTv, mEmptyView, titleTv;
	private Context mContext;
	/**
	 * Page index starting at 1: raised by load-more, reset to 1 by refresh, filter changes and
	 * onResume, and lowered by one when a request fails.
	 */
	private int pageNum = 1;
	/**
	 * Filter values sent as URL path segments; 0 until the user picks a project or area.
	 */
	private int sportId = 0, addressId = 0, parent = 0;
	/**
	 * The same list object is handed to the adapter, so adding to or clearing it followed by
	 * notifyDataSetChanged updates the screen.
	 */
	private List<ExerciseInfo> mlist = new ArrayList<ExerciseInfo>();
	/**
	 * Set to the latest created activity in onCreate and never cleared in this class.
	 */
	public static ExerciseFragment instance = null;	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout is inflated by hand so initView can look up its children on this same View.
		View view = LayoutInflater.from(this).inflate(R.layout.exercise_fragment, null);
		 
		setContentView(view);
		mContext = this;
		instance = this;
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while a request is in flight; it is created
		// once here and reused by every request().
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		initView(view);
	}
	
	/**
	 * 初始化View
	 */
	private void initView(View view){
		listView = (RefreshListView) view.findViewById(R.id.listview);
		projectTv = (TextView) view.findViewById(R.id.tv_project);
		areaTv = (TextView) view.findViewById(R.id.tv_area);
		mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
		titleTv = (TextView) view.findViewById(R.id.tv_title);
		titleTv.setText(getString(R.string.course));
		initData();
		// Without a network the list stays empty until a refresh, a filter change or onResume
		// finds one.
		if(GjtcUtils.isNetworkAvailable(mContext))		request();
		else	Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Binding the adapter to mlist itself lets parseJson fill the list in place; the listener
		// gets the pull-down and load-more callbacks.
		adapter = new ExerciseAdapter(mContext, mlist, 2);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}
	
	@Override
	public void onDownPullRefresh() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // The one-second sleep runs off the main thread; onPostExecute then runs on the
                // main thread, where views and pageNum are touched.
                SystemClock.sleep(1000);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            	
				if(GjtcUtils.isNetworkAvailable(mContext)){
					// Resetting to page 1 makes parseJson clear mlist before adding, so the
					// refresh replaces the list instead of extending it.
					pageNum = 1;
					request();
					adapter.notifyDataSetChanged();
				}else 
					Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
                // The header and footer are hidden whether or not a request was sent.
                listView.hideHeaderView();
                listView.hideFooterView();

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
	            	
					// The page is advanced only when it is requested, and stepped back when the
					// request fails, so a failed load-more asks for the same page again.
					if(GjtcUtils.isNetworkAvailable(mContext)){
						// Example: after page 1 is shown, pageNum becomes 2 and request() asks for
						// the second page, which parseJson appends to mlist.
						pageNum = pageNum + 1;
						request();
						adapter.notifyDataSetChanged();
					}else 	Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
		            listView.hideFooterView();
		            listView.hideHeaderView();

	            }
	        }.execute();
	}
	
	private void request() {
		try {
			if (wl != null) {
				// After the first acquire the lock is made non-counted, so a single release in
				// MyHandle frees it however many requests acquired it.
				wl.acquire();
				wl.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh handler per request, built on the calling (main) thread, so handleMessage runs
		// where views can be changed.
		MyHandle handler = new MyHandle();
		String url = "http://www.sports-api.example/sports-web/project";
		StringBuffer sb = new StringBuffer(url);
		// Segments go in the order parent, addressId, sportId, 0, pageNum, 10; for example parent
		// 0, addressId 5, sportId 3 and page 2 give .../project/0/5/3/0/2/10.
		sb.append("/" + parent);
		sb.append("/" + addressId);
		sb.append("/" + sportId);
		sb.append("/" + 0);
		sb.append("/" + pageNum);
		sb.append("/" + 10);
		HttpConnection apiClient = new HttpConnection(handler);
		apiClient.get(sb.toString(), null, null, mContext);
	}
	
	
	/**
	 * Receives HttpConnection results by msg.what and updates the list, the empty view, the page
	 * number and the wake lock.
	 */
	public class MyHandle extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.JSON_SUCCEED:
				try {
					// msg.obj is read as a JSON object holding an integer code and an optional
					// data array.
					JSONObject ject = new JSONObject(msg.obj.toString());
					// Only code 200 fills the list and only code 401 forces a login. Any other
					// code is dropped without a message; the page asked for is stepped back.
					if (ject.getInt("code") == 200) {
						if (!ject.isNull("data")) {
							mEmptyView.setVisibility(View.GONE);
							parseJson(ject.getJSONArray("data"));
						}else {
							// A null data field means no more rows: the empty view is shown and
							// LoadMore switches the list to its end-of-data footer.
							if (mEmptyView != null) {
								mEmptyView.setVisibility(View.VISIBLE);
								listView.setEmptyView(mEmptyView);
							}
							//数据已加载完，显示FootView
							listView.LoadMore();
						}
					} else if (ject.getInt("code") == 401) 
						startLoginActivity(mContext);
					else	pageNum = pageNum - 1;
				} catch (JSONException e) {e.printStackTrace();}
				// Placed after the try block, so the lock is also released when the reply is not
				// valid JSON.
				if (wl != null) 	wl.release();
				break;

			case HttpConnection.DID_ERROR:
				if (wl != null) 	wl.release();
				// Stepping back keeps the next load-more on the page that failed.
				pageNum = pageNum - 1;
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;

			case HttpConnection.DID_START:
				if (wl != null) 	wl.release();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Turns each element of the data array into an ExerciseInfo and adds it to mlist.
	 */
	private void parseJson(JSONArray dataArray){
		try {
			// Only page 1 clears the list; later pages append.
			if(pageNum == 1  && mlist.size() > 0)   mlist.clear();
			for (int i = 0; i < dataArray.length(); i++) {
				// All nine fields are read with strict getters, so a missing field throws; the
				// catch below then keeps the rows added so far and skips notifyDataSetChanged.
				JSONObject jeObject = dataArray.getJSONObject(i);
				int id = jeObject.getInt("id");
				String name = jeObject.getString("name");
				String introduction = jeObject.getString("introduction");
				double price = jeObject.getDouble("price");
				int studentsLimit = jeObject.getInt("studentsLimit");
				int joinNum = jeObject.getInt("joinNum");
				String address = jeObject.getString("address");
				String status = jeObject.getString("status");
				String dateflag = jeObject.getString("dateFlag");
				
				ExerciseInfo info = new ExerciseInfo();
				info.setId(id);
				info.setProjectName(name);
				info.setIntroduction(introduction);
				info.setPrice(price);
				info.setStudentsLimit(studentsLimit);
				info.setJoinNum(joinNum);
				info.setAddress(address);
				info.setProState(status);
				info.setDateflag(dateflag);
				mlist.add(info);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * Swaps the two tab colours so the project tab is highlighted, then opens the project picker.
	 */
	public void onPro(View view){
		projectTv.setTextColor(getResources().getColor(R.color.area_color));
		areaTv.setTextColor(getResources().getColor(R.color.area_tv_color));
		checkPro();
	}
	
	/**
	 * Same as onPro, but highlights the area tab and opens the area picker.
	 */
	public void onArea(View view){
		projectTv.setTextColor(getResources().getColor(R.color.area_tv_color));
		areaTv.setTextColor(getResources().getColor(R.color.area_color));
		checkArea();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries a project and 2 an area; both fall back to id 1 if the intent
		// lacks "id".
		if(resultCode == 1){
			sportId = data.getIntExtra("id", 1);
			projectTv.setText(data.getStringExtra("name"));
			pageNum = 1;
			if(mlist.size()!=0)	mlist.clear();
			// Without a network this returns before super.onActivityResult is reached.
			if(!GjtcUtils.isNetworkAvailable(mContext))	{
				Toast.makeText(mContext, R.string.open_the_network, Toast.LENGTH_LONG).show();
				return;
			}
			request();
		}else if(resultCode == 2){
			addressId = data.getIntExtra("id", 1);
			areaTv.setText(data.getStringExtra("name"));
			pageNum = 1;
			if(mlist.size()!=0)	mlist.clear();
			if(!GjtcUtils.isNetworkAvailable(mContext))	{
				Toast.makeText(mContext, R.string.open_the_network, Toast.LENGTH_LONG).show();
				return;
			}
			request();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 登陆凭证过期，需要重新登陆
	 */
	private void startLoginActivity(Context mContext) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void onBack(View v){
		finish();
	}

	/**
	 * 显示项目
	 */
	private void checkPro(){
		// Full-screen popup anchored under the project tab, listing projects from GjtcTestContract
		// in a two-column grid.
		View view = LayoutInflater.from(mContext).inflate(R.layout.project_display_activity, null);
		final PopupWindow pWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		// A background drawable is set so that the focusable popup closes on an outside touch or
		// Back.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		pWindow.showAsDropDown(projectTv);
		ProjectAdapter proAdapter = new ProjectAdapter(mContext, GjtcTestContract.getExeriseList(mContext, String.valueOf(1)));
		gridView.setAdapter(proAdapter);
		gridView.setNumColumns(2);	
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				pWindow.dismiss();
				// The chosen item's id becomes sportId, the next request's filter; the list is
				// emptied and redrawn at once so old results do not stay on screen during the
				// reload.
				sportId = (((ExerciseInfo)arg0.getAdapter().getItem(arg2)).getId());
				projectTv.setText(((ExerciseInfo)arg0.getAdapter().getItem(arg2)).getProjectName());
				pageNum = 1;
				if(mlist.size()!=0)
					mlist.clear();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				if(GjtcUtils.isNetworkAvailable(mContext))	request();
				else	Toast.makeText(mContext, R.string.open_the_network, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 显示地区
	 */
	private void checkArea(){
		// Two-pane picker: cities on the left and the districts of the selected city on the right.
		View view = LayoutInflater.from(mContext).inflate(R.layout.area_layout, null);
		final PopupWindow pWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ListView cityLv = (ListView) view.findViewById(R.id.lv_city);
		final ListView areaLv = (ListView) view.findViewById(R.id.lv_area);
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		pWindow.showAsDropDown(areaTv);
		final CityAdapter cityAdapter = new CityAdapter(mContext, GjtcTestContract.getCityList(mContext));
		cityLv.setAdapter(cityAdapter);
		// City 0 is preselected, and its districts are loaded below only when the city list is not
		// empty.
		cityAdapter.setSelectedPosition(0);
		cityAdapter.notifyDataSetInvalidated();
		if(GjtcTestContract.getCityList(mContext).size() != 0){
			AreaAdapter areaAdapter = new AreaAdapter(mContext, GjtcTestContract.getDistrictList(mContext,GjtcTestContract.getCityList(mContext).get(0)));
			areaLv.setAdapter(areaAdapter);
			areaLv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					pWindow.dismiss();
					// A district sets two filters: addressId from getCityId and parent from getId.
					addressId = (((CityInfo)arg0.getAdapter().getItem(arg2)).getCityId());
					parent = (((CityInfo)arg0.getAdapter().getItem(arg2)).getId());
					areaTv.setText(((CityInfo)arg0.getAdapter().getItem(arg2)).getDistrict());
					pageNum = 1;
					if(mlist.size()!=0)	mlist.clear();
					if(adapter!=null)	adapter.notifyDataSetChanged();
					if(GjtcUtils.isNetworkAvailable(mContext))	request();
					else	Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
				}
			});
		}
		cityLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				cityAdapter.setSelectedPosition(arg2);
				cityAdapter.notifyDataSetChanged();
				// Each city tap builds a new district adapter and listener for that city,
				// replacing the ones set up for city 0.
				AreaAdapter areaAdapter = new AreaAdapter(mContext, GjtcTestContract.getDistrictList(mContext,GjtcTestContract.getCityList(mContext).get(arg2)));
				areaLv.setAdapter(areaAdapter);
				areaLv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						pWindow.dismiss();
						addressId = (((CityInfo)arg0.getAdapter().getItem(arg2)).getCityId());
						parent = (((CityInfo)arg0.getAdapter().getItem(arg2)).getId());
						areaTv.setText(((CityInfo)arg0.getAdapter().getItem(arg2)).getDistrict());
						pageNum = 1;
						if(mlist.size()!=0)	mlist.clear();
						adapter.notifyDataSetChanged();
						if(GjtcUtils.isNetworkAvailable(mContext))	request();
						else	Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity returns to the foreground, so the list is reloaded from page
		// 1; on first launch this follows the request already sent from initView.
		if(GjtcUtils.isNetworkAvailable(mContext)){
			pageNum = 1;
			request();
		}
			
	}

}
