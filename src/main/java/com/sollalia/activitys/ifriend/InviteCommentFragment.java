/*
 * Shows the comments of one activity, ten per page, in a pull-to-refresh list and lets the user
 * post a new comment. request() holds a partial wake lock and GETs a page. MyHandle receives
 * HttpConnection's messages on the main thread and passes rows to parseJson, which fills the
 * shared mList and binds or refreshes the adapter through initData. Pull-down resets pageNum to 1
 * and load-more advances it, each after a one-second background pause; errors and non-200 codes
 * step pageNum back. Posting goes through an xUtils POST that puts the new comment at the top on
 * code 200. A 401 from either path clears stored data and opens login.
 */
package com.sollalia.activitys.ifriend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.InviteCommentAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.CommentInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility") 
public class InviteCommentFragment extends Fragment implements OnRefreshListener, OnClickListener{

	private static final String TAG = InviteCommentFragment.class.getSimpleName();

	private static final boolean DEBUG=false;
	
	private RefreshListView listView;
	private TextView mEmptyView;
	private InviteCommentAdapter adapter;
	
	/**
	 * One-based page index sent in the URL; the page size is fixed at 10.
	 */
	private int pageNum=1;//当前页
	/**
	 * Backs the adapter and lives as long as the fragment instance, so a view rebuilt by the pager
	 * can show it again without a new request.
	 */
	private List<CommentInfo> mList = new ArrayList<CommentInfo>();
	private Button sendBtn;
	private EditText sendEt;
	private int id;
	private String groupId;
	private PowerManager pm;

	private WakeLock wl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resizing the window for the soft keyboard keeps the send box above it.
		getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View view = inflater.inflate(R.layout.invite_comment_fragment, null);
		initView(view);
		
		// Rows already loaded mean the view was rebuilt, so they are only rebound; otherwise a
		// first page is fetched, or a toast is shown when there is no network.
		if(mList.size() > 0){
			initData();
		} else if (GjtcUtils.isNetworkAvailable(getActivity())) {
			request();
		} else {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View view) {
		Bundle bundle = getArguments();
		if(bundle != null){
			id = bundle.getInt("id");
			groupId = bundle.getString("groupId");
		}
		pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// a new view keeps the lock a request may still hold
		if (wl == null) {
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}
		
		listView = (RefreshListView) view.findViewById(R.id.listview);
		mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
		
		sendBtn = (Button) view.findViewById(R.id.btn_send);
		sendEt = (EditText) view.findViewById(R.id.et_send);
		sendBtn.setOnClickListener(this);
	}
	
	private void initData(){
		if (mEmptyView != null) {
			listView.setEmptyView(mEmptyView);
		}
		// a new list view (the first, or one made again by the pager) gets the adapter; later
		// pages only refresh it, so the list keeps its place
		if (listView.getAdapter() == null) {
			adapter = new InviteCommentAdapter(getActivity(), mList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The refresh listener is registered only here, so pull-down and load-more cannot fire
		// before the first data has been bound, and by then adapter is set.
		listView.setOnRefreshListener(this);
		listView.setHeaderDividersEnabled(false);
	}

	@Override
	public void onDownPullRefresh() {
		// The one-second sleep runs off the main thread; onPostExecute then runs on the main
		// thread, where views may be touched.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(1000);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// the delayed load may run after the user has left and the fragment is detached
				if (getActivity() == null) {
					return;
				}
				if (GjtcUtils
						.isNetworkAvailable(InviteCommentFragment.this.getActivity())) {
					// Resetting to 1 makes parseJson clear the old rows when the new first page
					// arrives, so they stay visible until then.
					pageNum = 1;
					request();
					// This refresh runs before the answer comes back; the new rows show only when
					// parseJson runs.
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							InviteCommentFragment.this.getActivity(),
							InviteCommentFragment.this.getActivity().getResources()
									.getString(R.string.open_the_network),
							Toast.LENGTH_LONG).show();
				}
				// The header is hidden whether or not a request went out.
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
				// the delayed load may run after the user has left and the fragment is detached
				if (getActivity() == null) {
					return;
				}
				if (GjtcUtils
						.isNetworkAvailable(InviteCommentFragment.this
								.getActivity())) {
					// The page is advanced before the request, and MyHandle rolls it back on error
					// or a non-200 code so the next load-more asks for the same page again.
					pageNum = pageNum + 1;
					request();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							InviteCommentFragment.this.getActivity(),
							InviteCommentFragment.this.getActivity().getResources()
									.getString(R.string.open_the_network),
							Toast.LENGTH_LONG).show();
				}
				listView.hideFooterView();

			}
		}.execute();
	}
	
	private void request() {
		try {
			// Turning off reference counting lets a single release undo any number of acquires, so
			// the several release calls in MyHandle need not match them. An exception here is only
			// logged and the request still goes out.
			if (wl != null) {
				wl.acquire();
				wl.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyHandle handler = new MyHandle();
		// The path is comment/{id}/{page}/{size}; for example id 7 on page 2 gives
		// ".../comment/7/2/10".
		String url = "http://www.sports-host.example/sports-web/activity/comment/";
		StringBuffer sb = new StringBuffer(url);
		sb.append(id);
		sb.append("/" + pageNum);
		sb.append("/10");

		// MyHandle is made here on the main thread, so HttpConnection's messages are handled on
		// it.
		new HttpConnection(handler).get(sb.toString(), null, null, getActivity());
	}
	
	private void parseJson(JSONArray json) {
		String picture;// 头像url
		String username;// 账号
		String nickname; // 昵称
		String createDate;// 创建日期
		String content;// 评论内容
		int id;// 评论id

		try {
			// Only page 1 replaces the list; any later page appends to it.
			if(pageNum == 1 && mList.size() > 0){
				mList.clear();
			}
			// A row lacking any of these keys throws; rows added before it stay in mList, but
			// initData is skipped, so they show only on the next refresh.
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonobj = json.getJSONObject(i);

				picture = jsonobj.getString("picture");
				username = jsonobj.getString("username");
				createDate = jsonobj.getString("createDate");
				content = jsonobj.getString("content");
				nickname = jsonobj.getString("nickname");
				id = jsonobj.getInt("id");

				CommentInfo info = new CommentInfo();
				info.setContent(content);
				info.setCreateDate(createDate);
				info.setPicture(picture);
				info.setUsername(username);
				info.setNickname(nickname);
				info.setId(id);

				mList.add(info);

			}
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Only an empty box is refused; text made only of spaces is sent.
			if(sendEt.getText().toString().isEmpty()){
				Toast.makeText(
						InviteCommentFragment.this.getActivity(),
						InviteCommentFragment.this.getActivity().getResources()
								.getString(R.string.please_entry_comment),
						Toast.LENGTH_SHORT).show();
			} else {
				sendComment();
			}

			break;

		default:
			break;
		}

	}

	private void sendComment() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		// The session is carried by the stored "sid" preference as the Cookie and the "tokenid"
		// preference as the Token header.
		param.addHeader("Cookie", GjtcUtils.getPreference(getActivity(), "sid"));
		param.addHeader("Token", GjtcUtils.getTokenPre(getActivity(), "tokenid"));
		param.addHeader("Content-Type", "application/json");
		try {
			// If building the JSON body throws, the error is only logged and the POST is sent
			// without a body.
			param.setBodyEntity(new StringEntity(JsonUtils.getSendCircleCommentJson(
					id, 0, sendEt.getText().toString(), GjtcUtils.getPreUser(getActivity()).getId()).toString(), "utf-8"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		String url = "http://www.sports-host.example/sports-web/activity/comment/";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
			
			// A failed send shows nothing and leaves the text in the box.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result.toString());
					// Code 200 adds the comment locally and 401 goes to login; any other code does
					// nothing.
					if (200 == json.getInt("code")) {
						Toast.makeText(
								InviteCommentFragment.this.getActivity(),
								InviteCommentFragment.this.getActivity().getResources()
										.getString(R.string.send_succese_tips),
								Toast.LENGTH_SHORT).show();
						// The posted comment is built on the device from the stored user and the
						// current time instead of being reloaded, and its id is left unset.
						CommentInfo info = new CommentInfo();
						info.setContent(sendEt.getText().toString());
						info.setPicture(GjtcUtils.getPreUser(getActivity()).getPicture());
						info.setNickname(GjtcUtils.getPreUser(getActivity()).getNickname());
						info.setUsername(GjtcUtils.getPreUser(getActivity()).getUsername());
						info.setCreateDate((GjtcUtils.getDataTime(System.currentTimeMillis())));
						mList.add(0, info);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						// This binds the adapter if none is bound yet, for example when the list
						// was still empty.
						initData();
						sendEt.setText("");
					} else if(401 == json.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	 
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Handles HttpConnection's result codes for request(); every branch releases the wake lock.
	 */
	public class MyHandle extends Handler {

		public void handleMessage(Message msg) {
			JSONObject data;
			// the answer may come after the user has left and the fragment is detached
			if (getActivity() == null) {
				if (wl != null) {
					wl.release();
				}
				return;
			}
			switch (msg.what) {
			case HttpConnection.DID_ERROR:
				if (wl != null) {
					wl.release();
				}
				// Rolls back the page advanced by load-more. After a failed pull-down pageNum
				// becomes 0, so the next load-more requests page 1, and parseJson then clears the
				// list.
				pageNum = pageNum - 1;
				Toast.makeText(InviteCommentFragment.this.getActivity(),
						getActivity().getResources().getString(R.string.service_error),
						Toast.LENGTH_SHORT).show();
				break;
			// Releasing on the start message means the wake lock covers only the time until
			// HttpConnection reports that the request has started.
			case HttpConnection.DID_START:
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.JSON_SUCCEED:

				try {
					data = new JSONObject(msg.obj.toString());
					int state = data.getInt("code");
					if (state == 200) {
						// A 200 with null "data" adds no rows; the list's LoadMore is called and
						// the adapter is still bound or refreshed.
						if (!data.isNull("data")) {
							parseJson(data.getJSONArray("data"));
						} else {
							listView.LoadMore();
							initData();
						}
					} else if(401 == data.getInt("code")){
						startLoginActivity();
					} else {
						// Any other code rolls the page back, as on an error.
						pageNum = pageNum - 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after parsing in every branch, including a JSONException.
				if (wl != null) {
					wl.release();
				}
				break;
			}
		};
	}
	
	/**
	 * On a 401 it clears stored data through GjtcUtils.cleanData, finishes the live
	 * InviteFriendActivity and PersonalActivity instances if present, opens LoginActivity and
	 * closes the host activity. Any exception is logged and the remaining steps are skipped.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		try {
			GjtcUtils.cleanData(getActivity());
			if (InviteFriendActivity.instance != null) {
				InviteFriendActivity.instance.finish();
			}
           	if (PersonalActivity.instance != null) {
           		PersonalActivity.instance.finish();
			}
			startActivity(intent);
			getActivity().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
