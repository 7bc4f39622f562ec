/*
 * Lists the members of an activity from IFriendInfo entries and lets the activity's creator remove
 * members. A delete button, shown only when the logged-in user's id equals createBy and the row's
 * joinType is not 1, opens a confirm dialog; confirming sends an HTTP DELETE, and a 200 reply
 * removes the user from the chat group on a background thread before the row is dropped on the
 * handler's thread. A 401 reply clears stored data, finishes any open InviteFriendActivity and
 * PersonalActivity instances and starts LoginActivity.
 */
package com.sollalia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ifriend.InviteFriendActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.bean.IFriendInfo;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.MyDialog;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MembersAdapter extends BaseAdapter {
	private static final String TAG = "";
	private static boolean DEBUG = false;
	private List<IFriendInfo> mList = new ArrayList<IFriendInfo>();
	private Context mContext;
	/**
	 * Chat group id handed to EMGroupManager when a member is removed.
	 */
	private String groupId;
	/**
	 * Creator's user id, compared with the logged-in user's id to decide whether delete buttons
	 * appear.
	 */
	private int createBy;
	private String sponsor;
	
	/**
	 * Made on the thread that builds the adapter, so the removal and mUpdateResults'
	 * notifyDataSetChanged run there after the background chat group call.
	 */
	final Handler myHandler = new Handler();
	/**
	 * Run right after the list entry is removed, on the handler's thread, so the view redraws with
	 * the shortened list.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			MembersAdapter.this.notifyDataSetChanged();					
		}
	};

	public MembersAdapter(Context context, List<IFriendInfo> list,
			String groupId, int createBy) {
		mContext = context;
		mList = list;
		this.groupId = groupId;
		this.createBy = createBy;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hodler ;
		if (convertView == null) {
			hodler = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.members_itemxml, parent,false);
			hodler.headIv = (ImageView) convertView.findViewById(R.id.iv_head);
			hodler.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.sponsorTv = (TextView) convertView
					.findViewById(R.id.tv_sponsor);
			hodler.deleBtn = (Button) convertView
					.findViewById(R.id.btn_delete);
			convertView.setTag(hodler);
		}else{
			hodler = (Holder)convertView.getTag();
		}
		
		hodler.nameTv.setText(mList.get(position).getNickname());
		hodler.timeTv.setText(mList.get(position).getCreateDate());
		// For the creator, joinType 1 rows are labelled sponsor with no delete button, and all
		// others are labelled has_join with one; for anyone else every delete button is hidden.
		if (GjtcUtils.getPreUser(mContext).getId() == createBy) {// 自己创建的活动
			if (mList.get(position).getJoinType() == 1) {
				hodler.deleBtn.setVisibility(View.GONE);
				hodler.sponsorTv.setText(mContext.getResources().getString(R.string.sponsor));
			} else {
				hodler.deleBtn.setVisibility(View.VISIBLE);
				hodler.sponsorTv.setText(mContext.getResources().getString(R.string.has_join));
			}
		} else {// 别人创建的活动
			if (mList.get(position).getJoinType() == 1) {
				hodler.deleBtn.setVisibility(View.GONE);
				hodler.sponsorTv.setText(mContext.getResources().getString(R.string.sponsor));
			} else {
				hodler.deleBtn.setVisibility(View.GONE);
				hodler.sponsorTv.setText(mContext.getResources().getString(R.string.has_join));
			}

		}

		
		if(mList.get(position).getPicture() != null && !mList.get(position).getPicture().isEmpty()){
			
		}
		String headUrl = mList.get(position).getPicture();
		// A URL that is null, empty or the text "null" falls back to the n_head drawable.
		if (headUrl != null && !headUrl.equals("") && !headUrl.equals("null")) {
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(hodler.headIv, headUrl);
		}else{
			hodler.headIv.setImageResource(R.drawable.n_head);
		}
		
		hodler.deleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal starts only from the dialog's sure callback, which reads the member's id
				// and createBy at that moment and passes the bound position on.
				Dialog dialog = new MyDialog(mContext, mContext.getResources().getString(R.string.is_del_member),2,new MyDialog.OnMyDialgListener() {
					@Override
					public void onSureOnlistener(View view) {
						deletelMembers(mList.get(position).getId(), mList.get(position).getCreateBy(), position);
					}
				});
				dialog.show();
			}
		});

		return convertView;
	}

	class Holder{
		ImageView headIv;
		TextView nameTv, timeTv, sponsorTv;
		Button deleBtn;
	}
	/**
	 * 删除活动人员
	 */
	private void deletelMembers(int id,int createBy,final int index) {
		// The loading dialog is shown before the request and dismissed in both callbacks, so it
		// closes on failure and on any reply code.
		final Dialog myDialog = GjtcUtils.createLoadingDialog(mContext, mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label), true);
		myDialog.show();
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		// Session cookie and token come from stored preferences; if building the JSON body from id
		// and createBy throws, the exception is printed and the request is still sent.
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getAddJoinJosn(id,createBy).toString(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "https://www.sports-app.example/sports-web/activity/user/remove/";

		StringBuffer sb = new StringBuffer(url);
		// The logged-in user's id is appended to the removal path, e.g. user 42 gives a path
		// ending in remove/42.
		sb.append(GjtcUtils.getPreUser(mContext).getId());
		
		httpUtils.send(HttpRequest.HttpMethod.DELETE, sb.toString(),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (DEBUG) {
							Log.d(TAG,"code:" + error.getExceptionCode() + " message:" + error.getMessage());
						}
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (DEBUG) {
							Log.d(TAG, "code:" + responseInfo.result.toString());
						}
						myDialog.dismiss();

						try {
							JSONObject ject = new JSONObject(responseInfo.result.toString());
							// Only code 200 removes the member; 401 sends the user to login, and
							// any other code or an unparsable body leaves the list unchanged.
							if (ject.getInt("code") == 200) {
								removeUserGroup(index);
							}else if(401 == ject.getInt("code")){
								startLoginActivity();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
	/**
	 * The chat group call runs off the main thread; the list entry is removed only when that call
	 * does not throw, and the removal with the refresh is posted back through myHandler.
	 */
	private void removeUserGroup(final int index) {
		// The entry is fetched before the thread starts and later removed as an object rather than
		// by index.
		final IFriendInfo member = mList.get(index);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().removeUserFromGroup(String.valueOf(groupId), member.getUserName());
					myHandler.post(new Runnable() {
						public void run() {
							mList.remove(member);
							mUpdateResults.run();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Clears stored data, then finishes whichever of the two static activity instances are set,
	 * then starts LoginActivity; an exception at any step is printed and skips the steps after it.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (InviteFriendActivity.instance != null) {
				InviteFriendActivity.instance.finish();
			}
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
