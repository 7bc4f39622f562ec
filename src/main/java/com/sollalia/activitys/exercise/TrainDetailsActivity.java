/*
 * Shows one coach's detail page, with a profile header and a paged list of that coach's training
 * projects. When the screen is built and the network is up, two requests go out. The paged list
 * request uses HttpUtils, fills mList and binds it to the RefreshListView. The detail request uses
 * HttpConnection, whose MyHandle parses the profile fields and fills the header views.
 * Pull-to-refresh and load-more change pageNum and re-send the list request; the collect icon
 * sends a favorite POST or DELETE depending on isFavorited. A code of 401 in any response routes
 * through startLoginActivity.
 */
package com.sollalia.activitys.exercise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.gj.test.R;
import com.sollalia.GjtcApp;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.MyProAdapter;
import com.sollalia.adapter.ProjectAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the list's refresh listener and as the click listener for the collect icon only.
 */
public class TrainDetailsActivity extends Activity implements
		OnRefreshListener,View.OnClickListener{

	private static final String TAG = TrainDetailsActivity.class.getSimpleName(); 
	private static final boolean DEBUG = false;  
    private Context mContext;
    /**
     * 1-based page index placed in the list URL, with a fixed page size of 10. It moves before a
     * request and is rolled back when the request fails or returns an unhandled code, so it tracks
     * the last page that loaded: at page 2, load-more sets 3, and a failure brings it back to 2.
     */
    private int pageNum = 1;
    private RefreshListView listview;
    
    // 更新view
    private TextView sexTv,ageTv,nameTv,trainTypeTv,addressTv,projectTv,titleTv;
    private String address,picture,name,age,coachUserName;
    private ImageView iconIv,collectIv;
    /**
     * sex uses 1 for man and 2 for woman, trainType runs 1 to 3, and isFavorited uses 1 for
     * favorited and 2 for not. Any other value leaves the matching view as it was. id comes from
     * the detail response and is the favorite target; coachId comes from the intent.
     */
    private int sex,trainType,id, isFavorited,coachId;
    /**
     * mList is handed to MyProAdapter and changed in place, so the adapter sees every append or
     * clear after a notify; proList collects the sport names from the detail response.
     */
    private List<ExerciseInfo> mList = new ArrayList<ExerciseInfo>();
    private List<ExerciseInfo> proList = new ArrayList<ExerciseInfo>();
    private MyProAdapter adapter;
    private ProjectAdapter proAdapter;
    
    private PowerManager pm;
	private PowerManager.WakeLock wl;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_details_activity);
        mContext = TrainDetailsActivity.this;
        instance = TrainDetailsActivity.this;
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Created once here; detailsRequest acquires it and MyHandle releases it.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        GjtcUtils.setStatusBar(TrainDetailsActivity.this, getResources().getColor(R.color.title_color));
        initView();
    }
    
    private void initView(){
    	// Read before both requests because each builds its URL from it; a missing extra gives 0.
    	coachId = getIntent().getIntExtra("coachId", 0);
    	sexTv = (TextView) findViewById(R.id.tv_sex);
    	ageTv = (TextView) findViewById(R.id.tv_age);
    	nameTv = (TextView) findViewById(R.id.tv_name);
    	trainTypeTv = (TextView) findViewById(R.id.tv_train_type);
    	addressTv = (TextView) findViewById(R.id.tv_address);
    	projectTv = (TextView) findViewById(R.id.tv_project);
    	listview = (RefreshListView) findViewById(R.id.listview);
    	iconIv = (ImageView) findViewById(R.id.iv_icon);
    	collectIv = (ImageView) findViewById(R.id.iv_collect);
    	
    	titleTv = (TextView) findViewById(R.id.tv_title);
    	titleTv.setText(mContext.getResources().getString(R.string.train_details));
    	
    	collectIv.setOnClickListener(this);
    	
    	// 数据请求准备
    	if (GjtcUtils.isNetworkAvailable(mContext)) {
    		request();
			detailsRequest();
		} else {
			Toast.makeText(mContext, R.string.open_the_network, Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Called only from parseDetailsJson once the fields are set, mapping the numeric codes to
     * resource strings.
     */
    private void initData(){
    	if (1 == sex) {
			sexTv.setText(""+mContext.getResources().getString(R.string.man));
		} else if(2 == sex){
			sexTv.setText(""+mContext.getResources().getString(R.string.woman));
		}
    	ageTv.setText(""+age);
    	nameTv.setText(""+name);
    	addressTv.setText(""+address);
    	if (1 == trainType) {
    		trainTypeTv.setText(mContext.getResources().getString(R.string.train_type) 
        			+ " " +mContext.getResources().getString(R.string.primary));	
		}else if (2 == trainType) {
			trainTypeTv.setText(mContext.getResources().getString(R.string.train_type) 
        			+ " " +mContext.getResources().getString(R.string.intermediate));
		}else if (3 == trainType) {
			trainTypeTv.setText(mContext.getResources().getString(R.string.train_type) 
        			+ " " +mContext.getResources().getString(R.string.senior));
		}
    	
    	if(1 == isFavorited){// 已收藏
    		collectIv.setImageResource(R.drawable.n_heart_del);
    	}else if(2 == isFavorited){
    		collectIv.setImageResource(R.drawable.n_heart);
    	}
    	
    	// 添加运动项目信息
    	if (proList.size() > 0) {
    		StringBuffer sBuffer = new StringBuffer();
        	for (ExerciseInfo info : proList) {
				sBuffer.append(""+info.getProjectName()+" ");
			}
        	projectTv.setText(""+sBuffer.toString());
		}
    	// 添加图片信息
    	if (null != picture && !picture.equals("") && !picture.equals("null")) {
    		BitmapUtils bmpUtils = new BitmapUtils(mContext);
    		bmpUtils.display(iconIv,picture);
		}else{
			iconIv.setImageResource(R.drawable.n_head);
		}
    	
    }
    
    /**
     * Created on the main thread in detailsRequest, so handleMessage runs there and may touch
     * views. Every case it handles releases the wake lock.
     */
    @SuppressLint("HandlerLeak")
	public class MyHandle extends Handler{
		
		public MyHandle(){
			
		}
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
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
			case HttpConnection.JSON_SUCCEED:// 数据接收

				try {
					// msg.obj carries the response text. Code 200 parses the data object, 401 goes
					// to login, and other codes are ignored. Parse exceptions are caught, so the
					// release below still runs.
					JSONObject object = new JSONObject(msg.obj.toString());
					if(object.getInt("code") == 200){
						parseDetailsJson(object.getJSONObject("data"));
						
					}else if(object.getInt("code") == 401){
						startLoginActivity();
					}
				} catch (Exception e) {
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
     * Deferred until the first page parses, so the adapter binds to an mList that already holds
     * rows.
     */
    private void initListView() {
		listview.setOnRefreshListener(this);
		adapter = new MyProAdapter(mContext, mList, 1);
		listview.setAdapter(adapter);
	}
    
    private void request(){
		Dialog myDialog = GjtcUtils.createLoadingDialog(mContext,
				getString(R.string.pull_to_refresh_refreshing_label),true);
		myDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		
		// Path segments follow the base as coach, page, size: coachId 7 on page 2 ends in /7/2/10.
		StringBuffer urlBuffer = new StringBuffer("http://www.sports-service.example/sports-web/project/coach/training");
		urlBuffer.append("/"+coachId);
		urlBuffer.append("/"+pageNum);
		urlBuffer.append("/"+"10");
		
		httpUtils.send(HttpRequest.HttpMethod.GET, urlBuffer.toString(), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				myDialog.dismiss();
				pageNum -= 1;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				myDialog.dismiss();
				try {
					JSONObject ject = new JSONObject(responseInfo.result.toString());
					if (ject.getInt("code") == 200) {
						// A 200 response with a null data field means there are no more rows, so
						// it goes to listview.LoadMore() instead of being parsed.
						if (ject.isNull("data")) {
							listview.LoadMore();
						}else{
							parseJson(ject.getJSONArray("data"));
						}
					}else if(ject.getInt("code") == 401){
						startLoginActivity();
					}else {
						pageNum -= 1;
						Toast.makeText(mContext, ""+ject.getString("message"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    private void detailsRequest() {
		try {
			// Reference counting is switched off after acquiring, so the single release in
			// MyHandle drops the lock no matter how many acquires came before.
			if (wl != null) {
				wl.acquire();
				wl.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MyHandle handler = new MyHandle();  
		String url = "http://www.sports-service.example/sports-web/project/coach";	
		StringBuffer uBuffer = new StringBuffer(url);
		uBuffer.append("/"+coachId);
		url = uBuffer.toString();
		
		HttpConnection connection = new HttpConnection(handler);
		
		// The result arrives asynchronously as messages to handler, not as a return value.
		connection.get(url, null, null, mContext);

	}
    
    /**
     * Any missing key throws and is caught. Fields read before the failure stay set, and initData
     * is skipped. The "easemob" value becomes coachUserName, which sendNews and addFriend use.
     */
    private void parseDetailsJson(JSONObject object){
    	try {
    		
			picture = object.getString("picture");
			name = object.getString("name");
			address = object.getString("address");
			id = object.getInt("id");
			sex = object.getInt("sex");
			age = object.getString("age");
			trainType = object.getInt("degree");
			isFavorited = object.getInt("isFavorited");
			coachUserName = object.getString("easemob");
			
			// 添加项目
			JSONArray daArray = object.getJSONArray("sports");
			for (int i = 0; i < daArray.length(); i++) {
				JSONObject object2 = daArray.getJSONObject(i);
				String pro = object2.getString("projectName");
				int proId = object2.getInt("id");
				ExerciseInfo exerciseInfo = new ExerciseInfo();
				exerciseInfo.setProjectName(pro);
				proList.add(exerciseInfo);
			}
			initData();
			
			
    	} catch (Exception e) {
    		e.printStackTrace(); 
    	}
    }

	private void parseJson(JSONArray daArray) {
		try {
			// Page 1 replaces the list and later pages append: after three pages of 10 rows, a
			// refresh leaves 10 rows again.
			if (pageNum == 1 && mList.size() > 0) {
				mList.clear();
			}

			for (int j = 0; j < daArray.length(); j++) {
				JSONObject projectObject = daArray.getJSONObject(j);
				int id = projectObject.getInt("id");// 项目id
				String projectName = projectObject.getString("name");// 项目名称
				String beginTime = projectObject.getString("beginTime");// 开始时间
				String status = projectObject.getString("status");// 状态
				String sportName = projectObject.getString("itemTypeName");// 项目类型名称
				String address = projectObject.getString("address");// 地址
				String dateFlg = projectObject.getString("dateFlag");
				// 项目信息
				ExerciseInfo projectInfo = new ExerciseInfo();
				projectInfo.setId(id);
				projectInfo.setProjectName(projectName);
				projectInfo.setBeginTime(beginTime);
				projectInfo.setProState(status);
				projectInfo.setSportName(sportName);
				projectInfo.setDateflag(dateFlg);
				projectInfo.setAddress(address);
				mList.add(projectInfo);
				
			}
			// 初始化列表
			if (adapter == null) {
				initListView();
			} else {
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownPullRefresh() {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... arg0) {
				SystemClock.sleep(1000);
				return null;
			}

			protected void onPostExecute(Void result) {
				if (GjtcUtils.isNetworkAvailable(mContext)) {
					pageNum = 1;
					request();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG)
							.show();
				}
				listview.hideHeaderView();

			}
		}.execute();
	}

	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... arg0) {
				SystemClock.sleep(1000);
				return null;
			}

			protected void onPostExecute(Void result) {
				if (GjtcUtils.isNetworkAvailable(mContext)) {
					pageNum += 1;
					request();

					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, R.string.open_the_network,
							Toast.LENGTH_LONG).show();
				}
				listview.hideFooterView();
			}
		}.execute();
	}

	public void onBack(View v){
		finish();
	}
	
	// 聊天
	public void sendNews(View view) {
		try {
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("userId", coachUserName);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 添加好友
	private ProgressDialog progressDialog;
	/**
	 * Checks run in order: the coach is the current user, then the coach is already a contact
	 * (blacklisted or not), and only otherwise is a request sent. Each earlier case shows an
	 * AlertDialog and returns.
	 */
	public void addFriend(View view) {
		if (GjtcApp.getInstance().getUserName().equals(coachUserName)) {
			String str = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", str));
			return;
		}

		if (GjtcApp.getInstance().getContactList().containsKey(coachUserName)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(coachUserName)) {
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String strin = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					strin));
			return;
		}
		// Kept in a field so the background thread's UI callbacks dismiss this same dialog.
		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// addContact runs off the main thread, and its results come back through runOnUiThread
		// because the dialog and toasts must be touched on the UI thread. On failure, the
		// exception message is appended to the failure text.
		new Thread(new Runnable() {
			public void run() {

				try {
					String s = getResources().getString(R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(coachUserName,
							s);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(
									R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_SHORT)
									.show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(),
									s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	// 收藏
	private void collection(){
		Dialog myDialog = GjtcUtils.createLoadingDialog(mContext,
				getString(R.string.pull_to_refresh_refreshing_label),true);
		myDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type","application/json");
		try {
			StringEntity entity = new StringEntity(JsonUtils.getCollectionJson(
					GjtcUtils.getPreUser(mContext).getId(), 3, id).toString());
			params.setBodyEntity(entity);
		} catch (Exception e) {
		}
		String url = "http://www.sports-service.example/sports-web/user/favorite";

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				myDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				myDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					if (200 == jsonObject.getInt("code")) {
						Toast.makeText(mContext,mContext.getResources().getString(R.string.collection_succuc_tips), Toast.LENGTH_LONG).show();
						collectIv.setImageResource(R.drawable.n_heart_del);
						isFavorited = 1;
					}else if(401 == jsonObject.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 取消收藏
	private void cancelCollection(){
		Dialog myDialog = GjtcUtils.createLoadingDialog(mContext,
				getString(R.string.pull_to_refresh_refreshing_label),true);
		myDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type","application/json");
		try {
			StringEntity entity = new StringEntity(JsonUtils.getCollectionJson(
					GjtcUtils.getPreUser(mContext).getId(), 3, id).toString());
			params.setBodyEntity(entity);
		} catch (Exception e) {
		}
		String url = "http://www.sports-service.example/sports-web/user/favorite";

		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				myDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				myDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					if (200 == jsonObject.getInt("code")) {
						Toast.makeText(mContext,mContext.getResources().getString(R.string.cencal_collection_succuc_tips), Toast.LENGTH_LONG).show();
						collectIv.setImageResource(R.drawable.n_heart);
						isFavorited = 2;
					}else if(401 == jsonObject.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// While isFavorited is neither 1 nor 2, for example 0 before the details load, a tap does
		// nothing.
		switch (v.getId()) {
		case R.id.iv_collect:
			if (1 == isFavorited) {// 已经收藏，取消收藏
				cancelCollection();
			}else if(2 == isFavorited){// 未收藏，执行收藏
				collection();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears stored session data, finishes other screens through their static instance fields,
	 * opens login and closes this screen. Any exception along the way is caught, which also skips
	 * the remaining steps.
	 */
	private void startLoginActivity(){
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (null != ExerciseDetailsActivity.instance) {
				ExerciseDetailsActivity.instance.finish();
			}
			if(null != ExerciseFragment.instance){
				ExerciseFragment.instance.finish();
			}
			if (null != PersonalActivity.instance) {
				PersonalActivity.instance.finish();
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set in onCreate so other screens can reach this activity.
	 */
	public static TrainDetailsActivity instance = null;
}
