/*
 * Loads posts near a given point, ten per page, into a pull-to-refresh list and parses each post
 * with its comments and likes into CircleInfo objects. Latitude and longitude come from the
 * fragment arguments. request builds the URL from them, pageNum and page size 10, and
 * HttpConnection reports back to MyHandle. Pull-to-refresh resets pageNum to 1, load-more advances
 * it, and failures step it back. isLoadMore turns off when the server returns null data, and a
 * partial wake lock taken by each request is released by the handler's first start, error or
 * result message.
 */
package com.sollalia.activitys.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.CircleListAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.CircleInfo;
import com.sollalia.bean.CommentInfo;
import com.sollalia.bean.PraiseInfo;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.PullListView;
import com.sollalia.view.RotateLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近的圈子界面：按离我的距离排序
 *
 */
public class NearbyCircleFragment extends Fragment {
	private static final String TAG = "NearbyCircleFragment";

	private PullListView circleLv;
	private CircleListAdapter adapter;
	/**
	 * Shared with CircleListAdapter, so it is only cleared and appended to, never replaced.
	 */
	private List<CircleInfo> list = new ArrayList<CircleInfo>();
	private RotateLayout rotateLayout;
	/**
	 * 1-based page index sent to the server. It is raised before a load-more request and lowered
	 * back on a network error or a non-200, non-401 code.
	 */
	private int pageNum = 1;
	/**
	 * Cleared when the server answers with null data; load-more then only ends the pull indicator
	 * until a refresh sets this true again.
	 */
	private boolean isLoadMore = true;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	private double latitude, longitude;

	public NearbyCircleFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The fragment must be created with arguments; missing keys fall back to 0.
		latitude = getArguments().getDouble("latitude", 0);
		longitude = getArguments().getDouble("longitude", 0);
		View view = inflater.inflate(R.layout.my_circle_fragment, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// One partial wake lock per view, tagged with TAG, keeps the CPU awake while a request
		// starts.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		rotateLayout = (RotateLayout) v.findViewById(R.id.rotateLayout);
		circleLv = (PullListView) v.findViewById(R.id.lv_circle);
		circleLv.setPullHeaderView(null);
		circleLv.setRotateLayout(rotateLayout);
		adapter = new CircleListAdapter(getActivity(), list);
		initData();
		// The first page is loaded once, when the view is built, and only if the network is up.
		if (GjtcUtils.isNetworkAvailable(getActivity())) {
			request();
		} else {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Network_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		circleLv.setOnLoadMoreListener(new PullListView.OnLoadMoreListener<ListView>() {
			@Override
			public void onLoadMore(PullListView refreshView) {
				// Both listeners wait one second, then stop the pull indicator before deciding
				// whether to request.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// the delayed load may run after the user has left and the fragment is detached
						if (getActivity() == null) {
							return;
						}
						circleLv.onCompleteRefresh();
						if (isLoadMore) {
							if (GjtcUtils.isNetworkAvailable(getActivity())) {
								// The page advances before the request; the failure paths in
								// MyHandle undo this step.
								pageNum = pageNum + 1;
								request();
							} else {
								Toast.makeText(
										getActivity(),
										getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, 1000);
			}
		});
		circleLv.setAdapter(adapter);
		circleLv.setOnRefreshListener(new PullListView.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullListView refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// the delayed refresh may run after the user has left and the fragment is detached
						if (getActivity() == null) {
							return;
						}
						circleLv.onCompleteRefresh();
						if (GjtcUtils.isNetworkAvailable(getActivity())) {
							// Refresh starts again from page 1 and re-enables load-more; the old
							// posts are cleared only when page 1's answer arrives, in
							// parseCircleList or the null-data branch.
							pageNum = 1;
							isLoadMore = true;
							request();
						} else {
							Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.open_the_network), Toast.LENGTH_SHORT).show();
						}
					}
				}, 1000);
			}
		});
	}

	private void request() {
		if (wakeLock != null) {
			wakeLock.acquire();
			// With reference counting off, one release frees the lock even if several requests
			// acquired it.
			wakeLock.setReferenceCounted(false);
		}

		String url = "http://www.sports-circle.example/sports-web/circle/nearby/";
		StringBuffer sb = new StringBuffer(url);
		// Path order is longitude, latitude, page, page size; for example, page 2 at 116.4, 39.9
		// gives .../nearby/116.4/39.9/2/10.
		sb.append(longitude);
		sb.append("/" + latitude);
		sb.append("/" + pageNum);
		sb.append("/10");
		MyHandle handle = new MyHandle();
		HttpConnection httpRequest = new HttpConnection(handle);
		httpRequest.get(sb.toString(), "", null, getActivity());
	}

	public class MyHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// the answer may come after the user has left and the fragment is detached
			if (getActivity() == null) {
				// Even when the fragment is detached, the lock is released so it is not held after
				// the screen is gone.
				if (wakeLock != null) {
					wakeLock.release();
				}
				return;
			}
			switch (msg.what) {
			// The lock is released as soon as the request reports that it started.
			case HttpConnection.DID_START:
				if (wakeLock != null) {
					wakeLock.release();
				}
				return;

			case HttpConnection.DID_ERROR:// 请求失败
				// Undoes the page step so the next load-more asks for the same page again; an
				// error on page 1 leaves pageNum at 0, and the next load-more asks for page 1.
				pageNum = pageNum - 1;
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.service_error), Toast.LENGTH_SHORT).show();
				if (wakeLock != null) {
					wakeLock.release();
				}
				return;

			case HttpConnection.DID_SUCCEED:
				// Makes no change to the data and goes on to the release below.
				break;

			case HttpConnection.JSON_SUCCEED:// 请求成功
				try {
					String result = msg.obj.toString();
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (200 == code) {
						// Null data means there are no more posts: on page 1 the list is emptied,
						// and load-more is turned off on any page.
						if (jsonObject.isNull("data")) {// 如果为null
							if (pageNum == 1) {
								list.clear();
							}
							isLoadMore = false;
							adapter.notifyDataSetChanged();
						} else {
							JSONArray array = jsonObject.getJSONArray("data");
							// An empty array only shows the "loading complete" toast; it neither
							// clears the list nor turns off load-more.
							if (array.length() > 0) {
								parseCircleList(jsonObject.getJSONArray("data"));
							} else {
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.loading_complete), Toast.LENGTH_LONG).show();
							}
						}
					} else {
						if (401 == jsonObject.getInt("code")) {
							startLoginActivity();
						} else {
							// Any other non-200 code undoes the page step like a network error,
							// but without a toast.
							pageNum = pageNum - 1;
						}
					}
				} catch (Exception e) {
					// A parse failure is only printed, and pageNum is not stepped back.
					e.printStackTrace();
				}
				break;

			default:
				// Unknown message codes return before the release at the end.
				return;
			}
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	}

	/**
	 * 解析圈子列表（Json）
	 */
	private void parseCircleList(JSONArray jsonArray) {
		try {
			// Page 1 replaces the list and later pages append, so a refresh swaps in fresh posts
			// only once they arrive.
			if (pageNum == 1 && list.size() > 0) {
				list.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String userName = jsonObject.getString("username");
				int id = jsonObject.getInt("id");
				int createBy = jsonObject.getInt("createBy");
				String picture = jsonObject.getString("picture");
				String content = jsonObject.getString("content");
				String attachment = jsonObject.getString("attachment");
				String time = jsonObject.getString("time");
				int praiseStatus = jsonObject.getInt("praiseStatus");
				String nickname = jsonObject.getString("nickname");

				List<CommentInfo> commentList = new ArrayList<CommentInfo>();// 评论List
				// isNull is true both for a missing key and for a JSON null, so such a post gets
				// an empty comment list; likes are handled the same way below.
				if (!jsonObject.isNull("comments")) {
					// 评论集合
					JSONArray commentArray = jsonObject.getJSONArray("comments");
					CommentInfo commentInfo = null;
					for (int j = 0; j < commentArray.length(); j++) {
						JSONObject commentjObject = commentArray.getJSONObject(j);
						int commentId = commentjObject.getInt("id");
						String username = commentjObject.getString("username");
						// toCommentId is read as a long while the other ids are ints.
						long toCommentId = commentjObject.getLong("toCommentId");
						String toCommentUsername = commentjObject.getString("toCommentUsername");
						String contents = commentjObject.getString("content");
						int userId = commentjObject.getInt("createBy");
						String commentnickName = commentjObject.getString("nickname");
						String commenttoNickName = commentjObject.getString("toNickname");
						String commenttoCommentNickname = commentjObject.getString("toCommentNickname");

						commentInfo = new CommentInfo();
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

				List<PraiseInfo> praiseList = new ArrayList<PraiseInfo>();// 喜欢List
				if (!jsonObject.isNull("praises")) {
					// 喜欢集合
					JSONArray praiseArray = jsonObject.getJSONArray("praises");
					PraiseInfo praiseInfo = null;
					for (int k = 0; k < praiseArray.length(); k++) {
						JSONObject praiseObject = praiseArray.getJSONObject(k);
						int no_id = praiseObject.getInt("id");
						String username = praiseObject.getString("username");
						int toId = praiseObject.getInt("toId");
						int toUserId = praiseObject.getInt("toUserId");
						String toUsername = praiseObject.getString("toUsername");
						int userid = praiseObject.getInt("createBy");
						String praisenickName = praiseObject.getString("nickname");
						String praisetoNickName = praiseObject.getString("toNickname");

						praiseInfo = new PraiseInfo();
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

				CircleInfo circle = new CircleInfo();
				circle.setId(id);
				circle.setCreateBy(createBy);
				circle.setUsername(userName);
				circle.setTime(time);
				circle.setPicture(picture);
				circle.setAttachment(attachment);
				circle.setNickname(nickname);
				circle.setContent(content);
				circle.setPraiseStatus(praiseStatus);
				circle.setPraiseList(praiseList);
				circle.setCommentList(commentList);
				list.add(circle);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 启动登陆
	private void startLoginActivity() {
		// Clears saved session data, closes CircleFragment.instance and PersonalActivity.instance
		// when set, opens LoginActivity and finishes the host activity; any exception is only
		// printed.
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		try {
			GjtcUtils.cleanData(getActivity());
			if (CircleFragment.instance != null) {
				CircleFragment.instance.finish();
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
