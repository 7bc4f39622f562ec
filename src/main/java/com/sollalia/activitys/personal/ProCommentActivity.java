/*
 * Lists the comments for one project, taken from the "id" intent extra, in a pull-to-refresh list
 * loaded ten per page. request() takes a partial wake lock and sends a GET. MyHandle receives the
 * reply on the main thread, and parseJson appends CommentInfo items to list. initData then binds
 * the adapter once and refreshes it afterwards. pageNum rises on load-more and falls back when a
 * request fails. Pulling down only redraws the current items and hides the header without
 * fetching. list is never cleared, so each page is appended to the ones before it.
 */
package com.sollalia.activitys.personal;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.adapter.ProCommentAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.CommentInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  项目评论
 *
 */
public class ProCommentActivity extends Activity implements OnRefreshListener{
	
	private RefreshListView listView;
	private TextView titleTv;
	private ProCommentAdapter adapter;
	private TextView mEmptyView;
	/**
	 * Project id from the "id" extra; it is 0 when the extra is absent, and 0 is then requested.
	 */
	private int id;
	private int pageNum = 1;
	private Context mContext;
	/**
	 * Backing list of the adapter; it only grows while the activity lives.
	 */
	private List<CommentInfo> list=new ArrayList<CommentInfo>();
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private static final boolean DEBUG = false;
	private static final String TAG = "ProCommentActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_comment_activity);
		
		mContext = ProCommentActivity.this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// Colors the status bar with the title color before the views are set up.
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		initView();
	}

	private void initView() {
		
		id = getIntent().getIntExtra("id", 0);
		mEmptyView = (TextView) findViewById(R.id.tv_empty);
		listView = (RefreshListView) findViewById(R.id.listview);
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.user_comment));
		
		if(GjtcUtils.isNetworkAvailable(mContext)){
			request();
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network),Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initData() {
		
		if(mEmptyView != null){
			
			listView.setEmptyView(mEmptyView);
		}
		// the first page binds the adapter; later pages only refresh it, so the list keeps its place
		if(adapter == null){
			adapter = new ProCommentAdapter(mContext,list);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		listView.setOnRefreshListener(this);		
	}

	public void onBack(View v){
		
		// Finishes the activity and returns to the previous screen.
		finish();
	}
	
	@Override
	public void onDownPullRefresh() {
		
		new  AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				
				SystemClock.sleep(1000);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
				// No request is made here, so a pull-down shows the same items as before.
				adapter.notifyDataSetChanged();
				listView.hideHeaderView();
			}
			
		}.execute();
		
	}

	@Override
	public void onLoadingMore() {
		
		new  AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				
				SystemClock.sleep(1000);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// advanced only when the page is requested, and stepped back if the request fails
				if(GjtcUtils.isNetworkAvailable(mContext)){
					// pageNum is raised before request(), which reads it when building the path.
					pageNum++;
					request();
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mContext,mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
				}
				listView.hideFooterView();
			}
			
		}.execute();
	}
	
	private void request() {
		
		try {
			if(null != wl){
				wl.acquire();
				wl.setReferenceCounted(false);
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyHandle handler = new MyHandle();
		String url = "http://www.sports.example/sports-web/project/comment";
		StringBuffer sb = new StringBuffer(url);
		// The path is the comment base followed by /id/page/10; for example, project 12 on page 3
		// ends in 12/3/10.
		sb.append("/" + id);
		sb.append("/" + pageNum);
		sb.append("/" + 10);
		new HttpConnection(handler).get(sb.toString(), null, null, mContext);
	} 
	
	public  class MyHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
			case HttpConnection.JSON_SUCCEED: {
				try {
					JSONObject jData = new JSONObject(msg.obj.toString());
					if(200 == jData.getInt("code")){

						if(jData.isNull("data")){
							// A null data field loads no items, and pageNum is not stepped back
							// here.
							listView.LoadMore();
						}else{
							JSONArray jArr = jData.getJSONArray("data");
							parseJson(jArr);

						}

					}else if(401 == jData.getInt("code")){
						
					}else{
						// Codes other than 200 and 401 step the page back; a 401 does nothing
						// beyond releasing the lock below.
						pageNum--;
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				if(null != wl){
					wl.release();
				}
				break;
			}
			case HttpConnection.DID_ERROR: {
				if(null != wl){
					wl.release();
				}
				// A transport error steps the page back so the same page can be asked for again.
				pageNum--;
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				break;
			}
			case HttpConnection.DID_START: {
				if(null != wl){
					wl.release();
				}
				break;
			}
			default:
				break;
			}
		}		
	}
	
	private void parseJson(JSONArray jArr) {
		
		try {
			for (int i = 0; i < jArr.length(); i++) {
				String pic;
				JSONObject jObject = jArr.getJSONObject(i);
				
				String content = jObject.getString("content");
				String toCommentUsername = jObject.getString("toCommentUsername");
				String createDate = jObject.getString("createDate");
				// A JSON null picture becomes an empty string rather than the text that getString
				// would return for it.
				if(jObject.isNull("picture")){
				   pic="";
				}else{
				pic = jObject.getString("picture");
				}
				String nickName = jObject.getString("nickname");
				// The star rating is read from the key "start" as a double.
				double stars = jObject.getDouble("start");
				CommentInfo info = new CommentInfo();
				info.setCreateDate(createDate);
				info.setNickname(nickName);
				info.setContent(content);
				info.setPicture(pic);
				info.setStars(stars);
			    list.add(info);
			}	
			// A missing key or wrong type throws; the exception is swallowed, items already added
			// stay in list, and initData is skipped.
			initData();
		} catch (Exception e) {
		}	
	}
	
}
