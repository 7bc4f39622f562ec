/*
 * Lists the members of one activity, ten per page, in a pull-to-refresh list, in the same way as
 * the comment list but without posting. The wake lock is made in onCreate. onCreateView either
 * rebinds rows already loaded or calls request(), which GETs the user list for the current page.
 * MyHandle passes successful rows to parseJson, which maps each one to an IFriendInfo in mList and
 * binds or refreshes the adapter. Pull-down resets pageNum to 1 and load-more advances it, while
 * errors and non-200 codes step it back. A 401 clears stored data and opens login.
 */
package com.sollalia.activitys.ifriend;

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
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.MembersAdapter;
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

public class MembersFragment extends Fragment implements OnRefreshListener{

	private static final String TAG = MembersFragment.class.getSimpleName();
	private static final boolean DEBUG=false;
	
	private RefreshListView listView;
	private TextView mEmptyView;
	private MembersAdapter adapter;
	private Context mContext;
	
	private int pageNum=1;//当前页
	private List<IFriendInfo> mList = new ArrayList<IFriendInfo>();
	private int id;
	private String groupId;
	private int createBy;

	private PowerManager pm;
	private WakeLock wl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// Because the lock is made here, the null check in initView creates one only if this step
		// did not run.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.members_fragment, null);
		
		initView(view);
		
		if(mList.size() > 0){
			initData();
		} else if (GjtcUtils.isNetworkAvailable(getActivity())) {
			request();
		} else {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
		}
		return view;
	}
	
	private void initView(View v) {
		Bundle bundle = getArguments();
		if(bundle != null){
			id = bundle.getInt("id");
			groupId = bundle.getString("groupId");
			// createBy from the arguments goes to the adapter together with groupId. The local id
			// and createBy in parseJson shadow these fields, so the fields keep the argument
			// values.
			createBy = bundle.getInt("createBy");
		}
		pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// a new view keeps the lock a request may still hold
		if (wl == null) {
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}
		
		listView = (RefreshListView) v.findViewById(R.id.listview);
		mEmptyView = (TextView) v.findViewById(R.id.tv_empty);
		// The empty view is attached once for each new view, before any data exists, so an empty
		// list shows it at once.
		if (mEmptyView != null) {
			listView.setEmptyView(mEmptyView);
		}
	}
	private void initData(){
		// Every call makes a new adapter over the same mList, so a rebuilt view gets its own
		// adapter.
		adapter = new MembersAdapter(getActivity(), mList, groupId, createBy);
		listView.setAdapter(adapter);
		// The refresh listener is registered only here, so pull-down and load-more fire only after
		// initData has set adapter.
		listView.setOnRefreshListener(this);
		listView.setHeaderDividersEnabled(false);
	}
	@Override
	public void onDownPullRefresh() {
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
				if (GjtcUtils.isNetworkAvailable(MembersFragment.this.getActivity())) {
					// Resetting to 1 makes parseJson clear the old rows once the first page comes
					// back.
					pageNum = 1;
					request();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MembersFragment.this.getActivity(), MembersFragment.this.getActivity().getResources()
							.getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
				}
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
				if (GjtcUtils.isNetworkAvailable(MembersFragment.this.getActivity())) {
					// The page is advanced before the request, and MyHandle steps it back on error
					// or a non-200 code.
					pageNum = pageNum + 1;
					request();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MembersFragment.this.getActivity(), MembersFragment.this.getActivity().getResources()
							.getString(R.string.open_the_network), Toast.LENGTH_LONG).show();
				}
				listView.hideFooterView();

			}
		}.execute();
	}
	private void request() {
		try {
			if (wl != null) {
				wl.acquire();
				wl.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyHandle handler = new MyHandle();
		// The path is user/{id}/{page}/{size}; for example id 12 on page 3 gives
		// ".../user/12/3/10".
		String url = "http://www.sports-host.example/sports-web/activity/user/";
		StringBuffer sb = new StringBuffer(url);
		sb.append(id);
		sb.append("/" + pageNum);
		sb.append("/10");

		new HttpConnection(handler).get(sb.toString(), null, null, getActivity());
	}
	
	private void parseJson(JSONArray json) {
		String picture;// 头像url
		String username;// 账号
		String createDate;// 创建日期
		int createBy;// 用户id
		int id;// 活动id
		int joinType;//成员类型
		String nickname;//昵称
		
		try {
			// Only page 1 replaces the list; any later page appends to it.
			if(pageNum == 1 && mList.size() > 0){
				mList.clear();
			}
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonobj = json.getJSONObject(i);

				picture = jsonobj.getString("picture");
				username = jsonobj.getString("username");
				createDate = jsonobj.getString("createDate");
				// The row's "userId" is stored as createBy, "activityId" as id and "memberType" as
				// the join type.
				createBy = jsonobj.getInt("userId");
				id = jsonobj.getInt("activityId");
				joinType = jsonobj.getInt("memberType");
				nickname = jsonobj.getString("nickname");

				IFriendInfo info = new IFriendInfo();
				info.setCreateDate(createDate);
				info.setPicture(picture);
				info.setUserName(username);
				info.setJoinType(joinType);
				info.setId(id);
				info.setCreateBy(createBy);
				info.setNickname(nickname);

				mList.add(info);
			}
			// The first page that arrives binds a new adapter; later ones only refresh the one
			// already made.
			if (adapter == null) {
				initData();
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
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
				// Rolls back the page advanced by load-more; after a failed pull-down pageNum
				// drops to 0, so the next load-more asks for page 1 again.
				pageNum = pageNum - 1;
				Toast.makeText(MembersFragment.this.getActivity(),
						getActivity().getResources().getString(R.string.service_error),
						Toast.LENGTH_LONG).show();
				break;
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
						if (!data.isNull("data")) {
							parseJson(data.getJSONArray("data"));
						} else {
							// Unlike the comment list, a null "data" only calls the list's
							// LoadMore and binds no adapter.
							listView.LoadMore();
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
				if (wl != null) {
					wl.release();
				}
				break;
			}
		};
	}
	/**
	 * Clears stored data, finishes the live InviteFriendActivity and PersonalActivity instances if
	 * present, opens LoginActivity and closes the host activity. An exception is logged and the
	 * remaining steps are skipped.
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
