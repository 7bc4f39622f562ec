/*
 * Shows the current user's signed-up activities in a pull-to-refresh list, loaded from the server
 * ten items per page. request() takes a partial wake lock and sends a GET whose answer reaches
 * MyHandle on the main thread. MyHandle turns the JSON into IFriendInfo items in mlist, and
 * initData then binds or refreshes the adapter. pageNum is state shared by these calls: it is
 * reset to 1 on pull-down and on resume, raised on load-more, and lowered when a request fails.
 * Page 1 replaces mlist while later pages append to it, and a 401 code sends the user to login.
 */
package com.sollalia.activitys.personal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.InviteFriendAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.IFriendInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的报名
 *
 */
public class MysignFragment extends Fragment implements OnRefreshListener{

	private RefreshListView listView;
	private InviteFriendAdapter adapter;
	private TextView mEmptyView;
	/**
	 * Page number sent by request(), counted from 1; MyHandle steps it back after a transport
	 * error or a code other than 200 and 401.
	 */
	private int pageNum = 1;
	/**
	 * The adapter is built on this same list, so edits here appear after notifyDataSetChanged; it
	 * belongs to the fragment, so a recreated view can reuse items already loaded.
	 */
	private List<IFriendInfo> mlist=new ArrayList<IFriendInfo>();
	private PowerManager pm;
	/**
	 * Held from request() until MyHandle receives a message, so the CPU stays awake while a page
	 * loads.
	 */
	private PowerManager.WakeLock wl;
	private static final boolean DEBUG = false;
	private static final String TAG = "MysignFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_refreshlistview, null);
		
		initView(view);
		return view;
	}

	private void initView(View view) {
		
		pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		
		mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
		listView = (RefreshListView) view.findViewById(R.id.listview);
		
		// Items already loaded are shown at once without a request; otherwise the first page is
		// fetched, or only a toast is shown when offline.
		if(mlist.size()>0){
			initData();
		}else{
			if(GjtcUtils.isNetworkAvailable(getActivity())){
				request();
			}else{
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			}			
		}		
	}
	private void initData() {
		
		if(mEmptyView != null){
			
			// Once set, the list shows mEmptyView whenever the adapter has no items.
			listView.setEmptyView(mEmptyView);
		}
		// a new view (the first, or one made again by the pager) gets the adapter; later pages
		// only refresh it, so the list keeps its place
		if(listView.getAdapter() == null){
			adapter = new InviteFriendAdapter(getActivity(),mlist);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		listView.setOnRefreshListener(this);
		
	}

	@Override
	public void onDownPullRefresh() {
		
		new  AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				
				// The one-second wait runs off the main thread; onPostExecute then runs on the
				// main thread, where views may be touched.
				SystemClock.sleep(1000);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
				// the delay may end after the user has left and the fragment is detached
				if(getActivity() == null){
					return;
				}
				
				if(GjtcUtils.isNetworkAvailable(getActivity())){
					
					// Back to page 1 so that the answer replaces mlist instead of appending to it.
					pageNum=1;
					request();
					// This redraws mlist as it stands; the new page appears later, when MyHandle
					// calls initData.
					adapter.notifyDataSetChanged();
				}else{
					
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
				}
				// The header is hidden whether or not a request was sent.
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
				
				// the delay may end after the user has left and the fragment is detached
				if(getActivity() == null){
					return;
				}
				// advanced only when the page is requested, and stepped back if the request fails
				if(GjtcUtils.isNetworkAvailable(getActivity())){
					pageNum++;
					request();
					adapter.notifyDataSetChanged();
				}else{
					
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
				}
				listView.hideFooterView();
			}
			
		}.execute();
	}

	private void request() {	
		
		try {
			if(null != wl){
				wl.acquire();
				// Once the lock is no longer reference counted, a single release frees it however
				// many requests acquired it.
				wl.setReferenceCounted(false);
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A Handler made on the main thread delivers the HTTP callbacks on that thread, so
		// MyHandle may update views.
		MyHandle handler = new MyHandle();
		String url = "http://www.sports.example/sports-web/activity/i/";
		StringBuffer sb = new StringBuffer(url);
		// The path is the base followed by /user id/page/10; for example, user 7 on page 2 ends in
		// 7/2/10, and 10 is the page size.
		sb.append(GjtcUtils.getPreUser(getActivity()).getId());
		sb.append("/" + pageNum);
		sb.append("/" + 10);
		new HttpConnection(handler).get(sb.toString(), null, null, getActivity());
		
	}
	
	/**
	 * Clears stored user data, finishes the open PersonalActivity and FriendatActivity instances,
	 * opens login and closes the host activity; only ActivityNotFoundException is caught.
	 */
	private void startAccountLoginActivity(Context mContext) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if(null != PersonalActivity.instance){
				PersonalActivity.instance.finish();
			}
			if(null != FriendatActivity.instance){
				FriendatActivity.instance.finish();
			}
			this.startActivity(intent);
			getActivity().finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	public  class MyHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {

			// the answer may come after the user has left and the fragment is detached
			if(getActivity() == null){
				if(null != wl){
					wl.release();
				}
				return;
			}
			switch(msg.what) {
			case HttpConnection.JSON_SUCCEED: {
				try {
					JSONObject jData = new JSONObject(msg.obj.toString());
					// Code 200 is success; the items are in the data field.
					if(200 == jData.getInt("code")){

						// A null data field means the page has no items; on page 1 the old items
						// are cleared, so initData leaves an empty adapter and the empty view
						// shows.
						if(jData.isNull("data")){
							listView.LoadMore();
							if(pageNum == 1){
								if(mlist.size() > 0){
									mlist.clear();
								}
							}
							initData();
						}else{
							JSONArray jArr = jData.getJSONArray("data");
							parseJson(jArr);

						}

					}else if(401 == jData.getInt("code")){
						// Code 401 logs the user out and opens the login screen.
						startAccountLoginActivity(getActivity());
					}else{
						// Any other code steps the page back, so the next load-more asks for it
						// again; for example, a failed page 3 leaves pageNum at 2, and the next
						// load-more requests 3.
						pageNum--;
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				// Released after every JSON_SUCCEED, even when parsing threw.
				if(null != wl){
					wl.release();
				}
				break;
			}
			case HttpConnection.DID_ERROR: {
				if(null != wl){
					wl.release();
				}
				// A transport error steps the page back in the same way as a bad code.
				pageNum--;
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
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
			
			// Page 1 starts from an empty list; later pages append.
			if(pageNum == 1){
				
				if(mlist.size() > 0){
					mlist.clear();
				}
			}
			// Every object must have all of the keys read below with matching types. A missing key
			// throws and is caught at the end, which leaves earlier items in mlist and skips
			// initData.
			for (int i = 0; i < jArr.length(); i++) {
				
				JSONObject jObject = jArr.getJSONObject(i);
				int id = jObject.getInt("id");
				int payType = jObject.getInt("payType");
				String title = jObject.getString("title");
				String sportName = jObject.getString("sportName");
				int sex = jObject.getInt("sex");
				String createDate = jObject.getString("createDate");
				String beginTime = jObject.getString("beginTime");
				String endTime = jObject.getString("endTime");
				String address = jObject.getString("address");
				int commentNum = jObject.getInt("commentNum");
				int joinNum = jObject.getInt("joinNum");
				String picture = jObject.getString("picture");
				String attachment = jObject.getString("attachment");
				String groupId = jObject.getString("groupId");
				String nickName = jObject.getString("nickname");
					
				//将数据封装至javaBean中，再存储至ArrayList中
				IFriendInfo info = new IFriendInfo();
				info.setId(id);
				info.setPayType(payType);
				info.setTitle(title);
				info.setSportName(sportName);
				info.setSex(sex);
				info.setCreateDate(createDate);
				info.setBeginTime(beginTime);
				info.setEndTime(endTime);
				info.setAddress(address);
				info.setCommentNum(commentNum);
				info.setJoinNum(joinNum);
				info.setPicture(picture);
				info.setAttachment(attachment);
				info.setGroupId(groupId);
				info.setNickname(nickName);
				info.setCreateBy(jObject.getInt("createBy"));
				
				mlist.add(info);
			}
			
			// Binds the adapter on a new view, or refreshes it after the list has changed.
			initData();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 跳转到邀请好友详情
	 * @param id
	 * @param groupId
	 */
	private void starInviteDetailsFargment(int id,String groupId){
		
		try {
			
			// Sends the item id, its groupId and a fixed type of 1 as extras.
			Intent intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("groupId", groupId);
			intent.putExtra("type", 1);
			startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// On each return to the screen, page 1 is fetched again when online, and its answer
		// replaces mlist.
		if(GjtcUtils.isNetworkAvailable(getActivity())){
			pageNum = 1;
			request();
		}
	}
}
