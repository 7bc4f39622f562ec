/*
 * Shows a paged list of sports venues from a web service, filtered by sport project and district.
 * request() builds a path-style URL from the current filters, the coordinates and the page, then
 * hands a new MyHandle to HttpConnection. The handler parses the JSON reply, appends VenueInfo
 * rows to mlist and refreshes the adapter that shares that list. Load-more advances pageNum before
 * it requests. Each filter change, whether from the project grid, the city and district popup or
 * an activity result, first resets pageNum to 1 and clears mlist so paging starts over. A partial
 * wake lock is acquired for each request and released by the handler.
 */
package com.sollalia.activitys.venue;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.adapter.AreaAdapter;
import com.sollalia.adapter.CityAdapter;
import com.sollalia.adapter.ProjectAdapter;
import com.sollalia.adapter.VenueAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.CityInfo;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.bean.VenueInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueActivity extends Activity implements OnRefreshListener,View.OnClickListener{
	private static final String TAG="VenueActivity";
	private static final boolean	DEBUG			= false;
	/**
	 * Set in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static VenueActivity instance=null;
    private RefreshListView listView;
    private TextView areaTv,projectTv,mEmptyView,titleTv;
    private Context mContext;
    private VenueAdapter adapter;
    /**
     * One-based page index, sent as the second-to-last URL segment; the page size is fixed at 10.
     */
    private int pageNum = 1;
    /**
     * Shared with VenueAdapter: parseJson appends to it, and every filter change clears it before
     * notifying the adapter.
     */
    private List<VenueInfo> mlist = new ArrayList<VenueInfo>();
    /**
     * Filter values sent as URL segments; they stay 0 until the user picks a project or district.
     */
    private int addressId=0,sportId=0,parent=0;
    private PowerManager pm;
	private PowerManager.WakeLock wl;
	/**
	 * Read from the launching intent; each one is 0 when its extra is absent.
	 */
	private double latitude,longitude;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_fragment);
		mContext=this;
		instance=this;
		GjtcUtils.setStatusBar(this,mContext.getResources().getColor(R.color.title_color));
		pm=(PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off during a request.
		wl=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		initView();
	}
    

	private void initView() {
		latitude=getIntent().getDoubleExtra("latitude",0);
		longitude=getIntent().getDoubleExtra("longitude",0);
		listView = (RefreshListView) findViewById(R.id.listview);
		projectTv=(TextView)findViewById(R.id.tv_project);
    	areaTv=(TextView)findViewById(R.id.tv_area);
		mEmptyView=(TextView)findViewById(R.id.tv_empty);
	    titleTv=(TextView)findViewById(R.id.tv_title);
	    titleTv.setText(getString(R.string.tycgyy));
		// initData must run before request() so the adapter exists when the handler calls
		// notifyDataSetChanged.
		initData();
		if(GjtcUtils.isNetworkAvailable(mContext)){
			request();
		}else{
			Toast.makeText(mContext,mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
		}
	}


	private void initData() {
		adapter=new VenueAdapter(mContext,mlist);
		listView.setAdapter(adapter);
		// With pageNum 1 this gives position 0, so the list starts at the top.
		int position = (pageNum - 1) * 10;
		listView.smoothScrollToPosition(position);
		listView.setSelected(true);
		listView.setOnRefreshListener(this);
	}


	/**
	 * Pull-down refresh only waits one second and hides the header; it reloads no data.
	 */
	class LoadPullData extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			SystemClock.sleep(1000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.hideHeaderView();
		}
	}
	
	@Override
	public void onDownPullRefresh() {
		new LoadPullData().execute();
	}

	@Override
	public void onLoadingMore() {
		 // Waits one second off the UI thread, then decides in onPostExecute on the UI thread
		 // whether to fetch the next page.
		 new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					SystemClock.sleep(1000);
					return null;
				}
	 
				@Override
				protected void onPostExecute(Void result) {
					// The page is advanced only when it is requested (and stepped back if the
					// request fails), so a load-more while offline can simply be tried again.
					if(GjtcUtils.isNetworkAvailable(mContext)){
						pageNum=pageNum+1;
						request();
					}else{
						Toast.makeText(mContext,mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
					}
					// The footer is hidden whether or not a request was sent.
					listView.hideFooterView();
				}
			}.execute();
	}
	private void request(){
 		try{
			if(wl!=null) {
				wl.acquire();
				// With reference counting off, a single release() frees the lock no matter how
				// many times request() acquired it.
				wl.setReferenceCounted(false);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
 		MyHandle handler=new MyHandle();
 		String url="https://www.sports-venue.example/sports-web/stadium";
		// Example: parent 0, addressId 0, sportId 3, no coordinates and page 2 append
		// "/0/0/3/0.0/0.0/2/10", because the doubles print with ".0".
		StringBuffer sb = new StringBuffer(url);
		sb.append("/"+parent);
		sb.append("/"+addressId);
		sb.append("/"+sportId);
		sb.append("/"+longitude);
		sb.append("/"+latitude);
		sb.append("/"+pageNum);
		sb.append("/"+10);
		// HttpConnection reports back through messages to this handler; the handler recognises
		// JSON_SUCCEED, DID_ERROR and DID_START.
		new HttpConnection(handler).get(sb.toString(), null, null, mContext);
	}
 	public class MyHandle extends Handler{
 		@Override
		public void handleMessage(Message msg) {
 			switch(msg.what){
 			// response received
 			case HttpConnection.JSON_SUCCEED:
 				try {
 					JSONObject ject = new JSONObject(msg.obj.toString());
 					// A 200 reply whose data is null is taken as no rows: the empty view is shown
 					// and attached to the list.
 					if(ject.getInt("code")==200){
 						if(ject.isNull("data")){
 							listView.LoadMore();
 							if(mEmptyView!=null){
 									mEmptyView.setVisibility(View.VISIBLE);
 									listView.setEmptyView(mEmptyView);
 							}
 						}else{
 							mEmptyView.setVisibility(View.GONE);
 	 						parseJson(ject.getJSONArray("data"));
 						}
 					}else if(ject.getInt("code")==401){
						startLoginActivity(mContext);
					}else{
						// Any other code rolls the page back, so the next load-more asks for the
						// same page again.
						pageNum=pageNum-1;
					}
 				} catch (JSONException e) {
					e.printStackTrace();
				}
 				if(wl!=null) wl.release();
 				break;
 			// request failed
 			case HttpConnection.DID_ERROR:
				if(wl!=null) wl.release();
				pageNum=pageNum-1;
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;
			case HttpConnection.DID_START:
				if(wl!=null) wl.release();
				break;
 			}
 		}
 	}
 	
 	/**
 	 * Turns each array element into a VenueInfo. Sport names are joined with trailing spaces, e.g.
 	 * "Tennis Badminton ". Any exception, including Integer.valueOf on a non-numeric status, ends
 	 * the loop before notifyDataSetChanged, while rows already appended stay in mlist.
 	 */
 	private void parseJson(JSONArray array) {
 		try {
 		   for (int i = 0; i <array.length(); i++) {
 			   JSONObject jeObject=array.getJSONObject(i);
 			   int id=jeObject.getInt("id");
 			   String name=jeObject.getString("name");
 			   String phone=jeObject.getString("phone");
 			   String picture=jeObject.getString("picture");
 			   String address=jeObject.getString("address");
			   String status=jeObject.getString("status");
			   StringBuffer stringBuffer=new StringBuffer();
			   // A venue without a "sports" key gets an empty type string.
			   if(jeObject.has("sports")){
				   JSONArray jsonArray=jeObject.getJSONArray("sports");
				   for(int j=0;j<jsonArray.length();j++){
					   JSONObject jsObject=jsonArray.getJSONObject(j);
					   String sport=jsObject.getString("projectName");
					   // The id value is not kept; a missing or non-integer id still throws and
					   // abandons the rest of the parse.
					   jsObject.getInt("id");
					   stringBuffer.append(sport+" ");
				   }
			   }
				   VenueInfo info=new VenueInfo();
				   info.setPhone(phone);
				   info.setId(id);
				   info.setAddress(address);
				   info.setSmallUrl(picture);
				   info.setVenueName(name);
				   info.setType(stringBuffer.toString());
				   info.setStatus(Integer.valueOf(status));
				   mlist.add(info);
 		  }
 		   adapter.notifyDataSetChanged();
		 } catch (Exception e) {
		   e.printStackTrace();
	  }
 		
 	}


 	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	/**
	 * Takes a View so it can act as a click handler; it swaps the two tab colours to mark the
	 * project tab active, then opens the project popup.
	 */
	public void onPro(View view){
		projectTv.setTextColor(getResources().getColor(R.color.area_color));
		areaTv.setTextColor(getResources().getColor(R.color.area_tv_color));
		checkPro();
	}
	/**
	 * Mirror of onPro: marks the area tab active and opens the city and district popup.
	 */
	public void onArea(View view){
		projectTv.setTextColor(getResources().getColor(R.color.area_tv_color));
		areaTv.setTextColor(getResources().getColor(R.color.area_color));
		checkArea();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 sets the sport filter and 2 sets the area filter, with id defaulting to 1
		// when the extra is missing; either one restarts from page 1.
		if(resultCode==1){
			sportId=data.getIntExtra("id",1);
			projectTv.setText(data.getStringExtra("name"));
			pageNum=1;
			if(mlist.size()!=0)mlist.clear();
			adapter.notifyDataSetChanged();
			if(GjtcUtils.isNetworkAvailable(mContext)){
				request();
			}else{
				Toast.makeText(mContext,mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			}
		}else if(resultCode==2){
			addressId=data.getIntExtra("id",1);
			areaTv.setText(data.getStringExtra("name"));
			pageNum=1;
			if(mlist.size()!=0)mlist.clear();
			adapter.notifyDataSetChanged();
			if(GjtcUtils.isNetworkAvailable(mContext)){
				request();
			}else{
				Toast.makeText(mContext,mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Stored data is cleared before the login screen starts; if no activity is found, the
	 * exception is printed and this screen stays open.
	 */
	private void startLoginActivity(Context context) {
		Intent i=new Intent(context,LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			startActivity(i);
			finish();
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}	
	public void onBack(View v){
		finish();
	}
	/**
	 * Opens a full-screen popup under the project tab with a two-column grid of projects loaded
	 * from GjtcTestContract with the argument "2".
	 */
	private void checkPro() {
		View view= LayoutInflater.from(mContext).inflate(R.layout.project_display_activity, null);
		final PopupWindow pWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		GridView gridView=(GridView)view.findViewById(R.id.gridview);
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		pWindow.showAsDropDown(projectTv);
		final ProjectAdapter proAdapter=new ProjectAdapter(mContext, GjtcTestContract.getExeriseList(mContext,String.valueOf(2)));
		gridView.setAdapter(proAdapter);
		gridView.setNumColumns(2);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pWindow.dismiss();
				// The chosen project's id becomes sportId, and the list restarts from page 1.
				sportId=((ExerciseInfo)parent.getAdapter().getItem(position)).getId();
				projectTv.setText(((ExerciseInfo)parent.getAdapter().getItem(position)).getProjectName());
				pageNum=1;
				if(mlist.size()!=0)mlist.clear();
				adapter.notifyDataSetChanged();
				if(GjtcUtils.isNetworkAvailable(mContext)){
					request();
				}else{
					Toast.makeText(mContext,mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
				}
			}
	    });
	}
	/**
	 * Opens a popup with a city list and a district list. The first city is preselected, and its
	 * districts are loaded only when the city list is non-empty.
	 */
	private void checkArea() {
		View view= LayoutInflater.from(mContext).inflate(R.layout.area_layout, null);
		final PopupWindow pWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		ListView cityLv=(ListView)view.findViewById(R.id.lv_city);
		final ListView areaLv=(ListView)view.findViewById(R.id.lv_area);
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		pWindow.showAsDropDown(areaTv);
		final CityAdapter cityAdapter=new CityAdapter(mContext,GjtcTestContract.getCityList(mContext));
		cityLv.setAdapter(cityAdapter);
		cityAdapter.setSelectedPosition(0);
		cityAdapter.notifyDataSetInvalidated();
		if(GjtcTestContract.getCityList(mContext).size()!=0){
			AreaAdapter areaAdapter=new AreaAdapter(mContext, GjtcTestContract.getDistrictList(mContext,GjtcTestContract.getCityList(mContext).get(0)));
			areaLv.setAdapter(areaAdapter);
			areaLv .setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					pWindow.dismiss();
					// addressId comes from getCityId and parent from getId; the field needs
					// VenueActivity.this because the listener's parameter named parent hides it.
					addressId=((CityInfo)parent.getAdapter().getItem(position)).getCityId();
					VenueActivity.this.parent=((CityInfo)parent.getAdapter().getItem(position)).getId();
					areaTv.setText(((CityInfo)parent.getAdapter().getItem(position)).getDistrict());
					pageNum=1;
					if(mlist.size()!=0)mlist.clear();
					adapter.notifyDataSetChanged();
					if(GjtcUtils.isNetworkAvailable(mContext)){
						request();
					}else{
						Toast.makeText(mContext,mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
					}
				}
		    });
		}
		// Tapping a city highlights it and replaces the district adapter and click listener with
		// ones for that city's districts.
		cityLv .setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityAdapter.setSelectedPosition(position);
				cityAdapter.notifyDataSetChanged();
				AreaAdapter areaAdapter=new AreaAdapter(mContext,GjtcTestContract.getDistrictList(mContext,GjtcTestContract.getCityList(mContext).get(position)));
		    	areaLv.setAdapter(areaAdapter);
				areaLv .setOnItemClickListener(new AdapterView.OnItemClickListener() {
 					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						pWindow.dismiss();
						// Same handling as the initial district listener: sets both ids and the
						// label, then restarts from page 1.
						addressId=((CityInfo)parent.getAdapter().getItem(position)).getCityId();
						VenueActivity.this.parent=((CityInfo)parent.getAdapter().getItem(position)).getId();
						areaTv.setText(((CityInfo)parent.getAdapter().getItem(position)).getDistrict());
						pageNum=1;
						if(mlist.size()!=0)mlist.clear();
						adapter.notifyDataSetChanged();
						if(GjtcUtils.isNetworkAvailable(mContext)){
							request();
						}else{
							Toast.makeText(mContext,mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
						}
					}
			    });
			}
	    });
		
	}

}
