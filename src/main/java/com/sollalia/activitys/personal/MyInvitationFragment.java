/*
 * Shows the signed-in user's activity entries in a paged, pull-to-refresh list. request builds a
 * URL from the stored user id and pageNum and passes it to HttpConnection with a new MyHandle. The
 * handler parses a successful JSON reply into mlist through parseJson and rebinds the list through
 * initData, or sends the user to login on a 401. Pull-down resets pageNum to 1 and load-more
 * advances it, each after a one-second delay; an error result or an unexpected code steps it back.
 * A partial wake lock is acquired for each request and released when the handler gets its result.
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

public class MyInvitationFragment extends Fragment implements
		OnRefreshListener {
	
	private static final boolean DEBUG = false;
	private static final String TAG = MyInvitationFragment.class.getSimpleName();
	private RefreshListView listView;
	private InviteFriendAdapter adapter;
	/**
	 * Page of the next or last request; page 1 replaces the rows in mlist, and higher pages append
	 * to them.
	 */
	private int pageNum = 1;
	
	private PowerManager pm;
	/**
	 * Partial wake lock that keeps the CPU running while a request is in flight.
	 */
	private PowerManager.WakeLock wl;
	/**
	 * Rows shown by the list. The list is only cleared or appended to in place, never replaced,
	 * and it lives as long as the fragment rather than the view, so initView can rebind it without
	 * fetching.
	 */
	private List<IFriendInfo> mlist = new ArrayList<IFriendInfo>();
	private TextView mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_refreshlistview, null);
		
		initView(view);
		return view;
	}

	/**
	 * If mlist already holds rows from an earlier view of this fragment, they are bound at once
	 * with no network call. Otherwise page 1 is fetched, or a toast is shown when offline.
	 */
	private void initView(View view) {
		// The lock is created here, before request below acquires it.
		pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);       
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , TAG);
		mEmptyView = (TextView)view.findViewById(R.id.tv_empty);
		listView = (RefreshListView)view.findViewById(R.id.listview);
		
		if(mlist.size() > 0){
			initData();
		}else{
			if(GjtcUtils.isNetworkAvailable(getActivity())){
				request();
			}else {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
			}
		}	
	}

	/**
	 * Can be called after every page because the adapter is only created when the list has none.
	 */
	private void initData() {
		if(mEmptyView != null){
			listView.setEmptyView(mEmptyView);
		}
		// a new view (the first, or one made again by the pager) gets the adapter; later pages
		// only refresh it, so the list keeps its place
		if(listView.getAdapter() == null){
			adapter = new InviteFriendAdapter(getActivity(), mlist);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		listView.setOnRefreshListener(this);
	}

	/**
	 * Waits one second on a background thread, then reloads from page 1 on the main thread; the
	 * header is hidden whether or not the network was up.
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
				// the delay may end after the user has left and the fragment is detached
				if(getActivity() == null){
					return;
				}
				if(GjtcUtils.isNetworkAvailable(getActivity())){
					pageNum = 1;
					request();
					// The fetch has only started, so this redraws the rows already held; the new
					// page appears later, when the handler reaches parseJson.
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
				}
				listView.hideHeaderView();
			}
			
		}.execute();
	}

	/**
	 * Same delay as pull-down, then asks for the next page. For example, once page 2 is shown,
	 * pageNum becomes 3 and the URL ends in /3/10.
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
				// the delay may end after the user has left and the fragment is detached
				if(getActivity() == null){
					return;
				}
				// The page is advanced only when it is requested (and stepped back if the request
				// fails), so with no network the next attempt asks for the same page.
				if(GjtcUtils.isNetworkAvailable(getActivity())){
					pageNum++;
					request();
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
				}
				listView.hideFooterView();
			}
			
		}.execute();
		
	}
	/**
	 * Acquires the wake lock and issues a GET for the current page. For example, user id 7 on page
	 * 2 gives the base path followed by 7/2/10. The reply arrives later on the new MyHandle.
	 */
	private void request(){
		try{
			if(wl != null){
				wl.acquire();
				// With reference counting off, a single release in the handler frees the lock even
				// after several acquires.
				wl.setReferenceCounted(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// A fresh handler for each call. It is made on the main thread, so its messages are
		// handled there.
		MyHandle handler = new MyHandle();
		String url = "https://www.api-host.example/sports-web/activity/my/";
		StringBuffer sb = new StringBuffer(url);
		sb.append(GjtcUtils.getPreUser(getActivity()).getId());
		sb.append("/"+pageNum);
		sb.append("/10");
		new HttpConnection(handler).get(sb.toString(), null,null, getActivity());
	}
	
	/**
	 * Handles the HttpConnection result codes. 0 and 1 only release the wake lock, and 1 also
	 * steps the page back and shows a service error. 5 carries the response body in msg.obj.
	 */
	public class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// the answer may come after the user has left and the fragment is detached
			if(getActivity() == null){
				if(wl != null){
					wl.release();
				}
				return;
			}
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
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
					break;
				case HttpConnection.JSON_SUCCEED:
					try {
						JSONObject ject = new JSONObject(msg.obj.toString());
						// A 200 with null data means this page has no rows. On page 1 mlist is
						// emptied so the empty view shows; on later pages the rows already shown
						// are kept.
						if(ject.getInt("code") == 200){
							if(ject.isNull("data")){
								listView.LoadMore();
								if(pageNum == 1 && mlist.size() > 0){
									mlist.clear();
								}
								initData();		
							}else{
								parseJson(ject.getJSONArray("data"));
							}
						}else if(ject.getInt("code") == 401){
							startAccountLoginActivity(getActivity());
						}else{
							// Any other code undoes the page step, so the next load-more asks for
							// the same page again.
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
	 * 进入登录页面
	 * @param mContext
	 */
	private void startAccountLoginActivity(Context mContext) {
		// Stored user data is cleared, and the PersonalActivity and FriendatActivity instances are
		// finished when set. LoginActivity is then started and the host activity is finished, so
		// none of these screens stays behind the login.
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if(PersonalActivity.instance != null){
				PersonalActivity.instance.finish();
			}
			if(FriendatActivity.instance != null){
				FriendatActivity.instance.finish();
			}
			startActivity(intent);
			getActivity().finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one IFriendInfo per array element, clearing mlist first on page 1 so a refresh replaces
	 * the rows instead of extending them. A missing or mistyped field throws out of the loop: rows
	 * parsed before it stay in mlist, but initData is skipped.
	 */
	private void parseJson(JSONArray array){
		try {
			if(pageNum == 1 && mlist.size() > 0){
				mlist.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject ject = array.getJSONObject(i);
				int id = ject.getInt("id");
				String nickName = ject.getString("nickname");
				int payType = ject.getInt("payType");
				String title = ject.getString("title");
				String sportName = ject.getString("sportName");
				int sex = ject.getInt("sex");
				String createDate = ject.getString("createDate");
				String beginTime = ject.getString("beginTime");
				String endTime = ject.getString("endTime");
				String address = ject.getString("address");
				int commentNum = ject.getInt("commentNum");
				int joinNum = ject.getInt("joinNum");
				String picture = ject.getString("picture");
				String attachment = ject.getString("attachment");
				String groupId = ject.getString("groupId");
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
				info.setCreateBy(ject.getInt("createBy"));
				mlist.add(info);
			}
			// The adapter over mlist is refreshed with every page.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens DetailsActivity with the entry id, its group id and a type extra of 1.
	 */
	private void starInviteDetailsFargment(int id,String groupId){
		try {
			Intent intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("groupId", groupId);
			intent.putExtra("type", 1);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on every return to the foreground, including just after the view is created, and
	 * reloads from page 1 when online.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(GjtcUtils.isNetworkAvailable(getActivity())){
			pageNum = 1;
			request();
		}
	}
}
