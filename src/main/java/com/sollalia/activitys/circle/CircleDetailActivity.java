/*
 * Shows one user's circle posts in a list that loads more as the user pulls up. onCreate reads the
 * user's id, nickname and picture from the launching intent, builds the header and list, and
 * fetches page 1 if the network is up. Each load-more gesture advances pageNum and calls request,
 * which holds a partial wake lock and sends a GET whose reply arrives at MyHandle. MyHandle passes
 * successful JSON through pJson into the list shared with the adapter, and releases the wake lock.
 * A 401 reply clears stored data and sends the user to the login screen.
 */
package com.sollalia.activitys.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.CircleDetailAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.CircleInfo;
import com.sollalia.bean.CommentInfo;
import com.sollalia.bean.PraiseInfo;
import com.sollalia.utils.FileUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.PullListView;
import com.sollalia.view.RotateLayout;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDetailActivity extends Activity implements View.OnClickListener{

	private static final String TAG = CircleDetailActivity.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	private Context mContext;
	private TextView titleTv;
	private String picture = "";
	private String userName; 
	private int userId;
	private String nickName = "";
	private RotateLayout rotateLayout;
	private PullListView circleLv;
	/**
	 * Backing list shared with CircleDetailAdapter; pJson appends each page, so earlier pages stay
	 * on screen.
	 */
	private List<CircleInfo> list = new ArrayList<CircleInfo>();
	/**
	 * 1-based page index placed in the request path; raised by one before each load-more request.
	 */
	private int pageNum = 1;
	/**
	 * Cleared when a reply has a null data field, after which load-more gestures only hide the
	 * indicator.
	 */
	private boolean isLoadMore = true;
	private CircleDetailAdapter adapter;
	private PowerManager pm;  
	/**
	 * Partial wake lock held from request until MyHandle receives a message for that request.
	 */
	private PowerManager.WakeLock wl;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_detail_activity);
		mContext = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		
		initView();
	}
	
	/**
	 * Reads the intent extras, then attaches the header, listeners and adapter before the first
	 * request so arriving results have a view to fill. A missing userId extra becomes 0.
	 */
	private void initView(){
		Intent intent = getIntent();
		userId = intent.getIntExtra("userId", 0);
		userName =intent.getStringExtra("username");
		picture = intent.getStringExtra("picture");
		nickName = intent.getStringExtra("nickname");
		circleLv = (PullListView)findViewById(R.id.lv_circle);
		titleTv = (TextView)findViewById(R.id.tv_title);
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);  
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CircleDetailActivity");
		
		titleTv.setText(nickName);
		
		rotateLayout = (RotateLayout)findViewById(R.id.rotateLayout);
		circleLv = (PullListView)findViewById(R.id.lv_circle);
		circleLv.setPullHeaderView(getheadView());
		circleLv.setRotateLayout(rotateLayout);
		circleLv.setHeaderDividersEnabled(false);
		// The adapter wraps this same list instance, so pJson's appends appear after
		// notifyDataSetChanged without handing over a new list.
		adapter = new CircleDetailAdapter(mContext,list);
		initData();
		if(GjtcUtils.isNetworkAvailable(mContext)){
			request();
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.Network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Wires both pull gestures. Each waits one second on the UI thread before hiding the
	 * indicator; only pull-up can trigger a network request.
	 */
	private void initData(){
		//设置上拉动作处理事件
		circleLv.setOnLoadMoreListener(new PullListView.OnLoadMoreListener<ListView>(){

			@Override
			public void onLoadMore(PullListView refreshView) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						circleLv.onCompleteRefresh();
						// When isLoadMore is still true, pageNum advances even if the network
						// check then fails.
						if(isLoadMore){
							pageNum += 1;
							if(GjtcUtils.isNetworkAvailable(mContext)){
								request();
							}else{
								Toast.makeText(mContext, mContext.getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				}, 1000);			
			}

			});
		circleLv.setAdapter(adapter);
		//设置下拉动作处理事件
		circleLv.setOnRefreshListener(new PullListView.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullListView refreshView) {
				// Pull-down only dismisses the refresh indicator; it neither clears the list nor
				// refetches page 1.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						circleLv.onCompleteRefresh();
					}
				}, 1000);			
			}

			});
	}
	
	//初始化下拉头部视图
	@SuppressLint("NewApi") 
	private View getheadView(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.my_circle_head, null);
		ImageView headIv = (ImageView)view.findViewById(R.id.siv_img);
		TextView nameTv = (TextView)view.findViewById(R.id.tv_name);
		nameTv.setText(nickName);
		// The header shows the "picture" extra read in initView. An empty value or the literal
		// text "null" falls back to the default head image.
		if(picture != null && !picture.equals("") && !picture.equals("null")){
			BitmapUtils bitmapUtils = new BitmapUtils(mContext, FileUtils.IMGPATH); 
			bitmapUtils.display(headIv, picture);
		}else{
			headIv.setImageResource(R.drawable.n_head);
		}
		return view;
	}
	
	/**
	 * 获取数据
	 */
	@SuppressLint("Wakelock")
	private void request(){
		if(wl != null){
			wl.acquire();
			// Turning off reference counting means a single release in MyHandle frees the lock
			// even if request ran again before a reply arrived.
			wl.setReferenceCounted(false);
		}
		
		String urlStr = "http://api.example/sports-web/circle/";
		StringBuffer strBuff = new StringBuffer(urlStr);
		strBuff.append(userId);
		strBuff.append("/"+pageNum);
		strBuff.append("/10");	
		
		// A new Handler per request, created on the UI thread, so its messages are handled on the
		// UI thread and may touch views.
		MyHandle handle = new MyHandle();
		HttpConnection connection = new HttpConnection(handle);
		connection.get(strBuff.toString(), "", null, mContext);
	}
	
	/** 解析数据 **/
	private void pJson(JSONArray dataArray){
		try {
			for (int i = 0;i < dataArray.length(); i++) {			
				
				JSONObject object = dataArray.getJSONObject(i);
				// Writes the userName and picture fields; the header was already built from the
				// intent values, so it does not change.
				userName = object.getString("username");
				int id = object.getInt("id");
				int createBy = object.getInt("createBy");
				picture = object.getString("picture");
				String content = object.getString("content");
				String attachment = object.getString("attachment");
				String time = object.getString("time");
				String date = object.getString("date");
				int praiseStatus = object.getInt("praiseStatus");
				String nickname = object.getString("nickname");
				List<CommentInfo> commentList = new ArrayList<CommentInfo>();
				if (!object.isNull("comments")) {
					JSONArray commentArray = object.getJSONArray("comments");
					for(int m = 0;m < commentArray.length();m++){
						JSONObject commentjObject = commentArray.getJSONObject(m);
						int commentId = commentjObject.getInt("id");
						String username = commentjObject.getString("username");
						long toCommentId = commentjObject.getLong("toCommentId");
						String toCommentUsername = commentjObject.getString("toCommentUsername");
						String contents = commentjObject.getString("content");
						// This local userId shadows the field only inside the comment loop; the
						// request path still uses the field.
						int userId =commentjObject.getInt("createBy");
						String commentnickName = commentjObject.getString("nickname");
						String commenttoNickName = commentjObject.getString("toNickname");
						String commenttoCommentNickname = commentjObject.getString("toCommentNickname");
						CommentInfo commentInfo = new CommentInfo();
						commentInfo.setId(commentId);
						commentInfo.setUsername(username);
						commentInfo.setToCommentId(toCommentId);
						commentInfo.setToCommentUsername(toCommentUsername);
						commentInfo.setContent(contents);
						commentInfo.setCreateBy(userId);
						commentInfo.setNickname(commentnickName);
						commentInfo.setToCommentNickname(commenttoCommentNickname);
						commentInfo.setToNickname(commenttoNickName);
						commentList.add(commentInfo);
					}

				}
				List<PraiseInfo> praiseList = new ArrayList<PraiseInfo>();
				if (!object.isNull("praises")) {
					JSONArray praiseArray = object.getJSONArray("praises");
					for(int n = 0;n < praiseArray.length();n++){
						JSONObject praiseObject = praiseArray.getJSONObject(n);
						int no_id = praiseObject.getInt("id");
						String username = praiseObject.getString("username");
						int toId = praiseObject.getInt("toId");
						int toUserId = praiseObject.getInt("toUserId");
						String toUsername = praiseObject.getString("toUsername");
						int userid =praiseObject.getInt("createBy");
						String praisenickName = praiseObject.getString("nickname");
						String praisetoNickName = praiseObject.getString("toNickname");
						PraiseInfo praiseInfo = new PraiseInfo();
						praiseInfo.setId(no_id);
						praiseInfo.setFromUsername(username);
						praiseInfo.setToId(toId);
						praiseInfo.setToUserId(toUserId);
						praiseInfo.setToUsername(toUsername);
						praiseInfo.setCreateBy(userid);
						praiseInfo.setNickname(praisenickName);
						praiseInfo.setToNickname(praisetoNickName);
						praiseList.add(praiseInfo);
					}

				}
				CircleInfo info = new CircleInfo();
				info.setId(id);
				info.setCreateBy(createBy);
				info.setUsername(userName);
				info.setTime(time);
				info.setDate(date);
				info.setPicture(picture);
				info.setAttachment(attachment);
				info.setNickname(nickname);
				info.setContent(content);
				info.setPraiseStatus(praiseStatus);
				info.setPraiseList(praiseList);
				info.setCommentList(commentList);
				list.add(info);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the HttpConnection message type. Every type other than the default releases
	 * the wake lock; only DID_ERROR shows a message to the user.
	 */
	public class MyHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_ERROR:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
				if(wl != null){
					wl.release();
				}	
				break;

			case HttpConnection.DID_SUCCEED:
				if(wl != null){
					wl.release();
				}
				break;

			case HttpConnection.JSON_SUCCEED:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Code 200 with null data marks the end of paging. An empty array appends
					// nothing but leaves isLoadMore true, so later pulls keep requesting.
					if(jsonObject.getInt("code") == 200){
						if(jsonObject.isNull("data")){
							isLoadMore = false;
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}else{
							if (jsonObject.getJSONArray("data").length() > 0) {
								pJson(jsonObject.getJSONArray("data"));
							}
						}
						
					}else if(401 == jsonObject.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(wl != null){
					wl.release();
				}	
				break;
				
			case HttpConnection.DID_START:
				if(wl != null){
					wl.release();
				}		
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}	
		
	}
	
	/*** 
	 * 清除数据并跳转登录页
	 */
	private void startLoginActivity(){
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if(CircleFragment.instance != null){
				CircleFragment.instance.finish();
			}
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			startActivity(intent);
			
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Takes a View so it fits the method form Android uses for XML onClick handlers.
	 */
	public void onBack(View view){
		finish();
	}
	
}
