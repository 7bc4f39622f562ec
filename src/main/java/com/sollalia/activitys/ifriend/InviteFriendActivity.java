/*
 * Lists partner invitations filtered by sport, area and sex, and opens the screen that publishes a
 * new one. Each filter is a field where 0 means no limit. Every change to a filter calls request,
 * which posts the filters with the location from the intent extras and replaces mList with the
 * reply. The sport comes back from ProJectDisplayActivity, the area from a city and district
 * popup, and the sex from a three-button dialog.
 */
package com.sollalia.activitys.ifriend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.exercise.ProJectDisplayActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.adapter.AreaAdapter;
import com.sollalia.adapter.CityAdapter;
import com.sollalia.adapter.InviteFriendAdapter;
import com.sollalia.bean.CityInfo;
import com.sollalia.bean.IFriendInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 约伴：按项目、地区、性别查找邀约，发布邀约
 */
public class InviteFriendActivity extends Activity implements OnRefreshListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult acts on either one only when the
	 * resultCode is 1.
	 */
	private static final int PROJECT = 1, RELEASE = 3;

	public static InviteFriendActivity instance = null;

	private Context mContext;
	private RefreshListView listView;
	private TextView projectTv, areaTv, sexTv, mEmptyView, titleTv, releaseTv;
	private InviteFriendAdapter adapter;
	private List<IFriendInfo> mList = new ArrayList<IFriendInfo>();
	/**
	 * Search filters, where 0 means unlimited. sex is the index of the button picked in onSex: 0
	 * unlimited, 1 man, 2 woman.
	 */
	private int sportId = 0, addressId = 0, sex = 0;
	/**
	 * Taken from the intent and defaulting to 0. They are sent with every search and passed on to
	 * the publish screen.
	 */
	private double latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_activity);
		mContext = this;
		instance = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		listView = (RefreshListView) findViewById(R.id.listview);
		projectTv = (TextView) findViewById(R.id.tv_project);
		areaTv = (TextView) findViewById(R.id.tv_area);
		sexTv = (TextView) findViewById(R.id.tv_sex);
		mEmptyView = (TextView) findViewById(R.id.tv_empty);
		titleTv = (TextView) findViewById(R.id.tv_title);
		releaseTv = (TextView) findViewById(R.id.tv_skip);
		titleTv.setText(getString(R.string.invite_friend));
		releaseTv.setVisibility(View.VISIBLE);
		releaseTv.setText(getString(R.string.release));
		adapter = new InviteFriendAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setEmptyView(mEmptyView);
		request();
	}

	/**
	 * 查找邀约：条件为 0 时不限
	 */
	private void request() {
		// With no network a toast is shown, no request is made and the list keeps what it had.
		if (!GjtcUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, R.string.open_the_network, Toast.LENGTH_LONG).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");
		try {
			// The trailing 1 and 10 are the same on every call, and onLoadingMore never asks for
			// more.
			params.setBodyEntity(new StringEntity(JsonUtils.getActivityJson(addressId, sportId, sex,
					latitude, longitude, 1, 10).toString(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://www.sports-app.example/sports-web/activity/search/";
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, R.string.service_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// On 200 the list is replaced, not appended: it is cleared first and filled
					// only when data is not null, so null data leaves the empty view showing. On
					// 401 the user is sent to login. Other codes are dropped with no message.
					if (object.getInt("code") == 200) {
						mList.clear();
						if (!object.isNull("data")) {
							parseJson(object.getJSONArray("data"));
						}
						adapter.notifyDataSetChanged();
						listView.LoadMore();
					} else if (object.getInt("code") == 401) {
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Every field is read with getInt or getString, so a missing key throws and stops the loop.
	 * Items added before that stay in mList, and the exception reaches the catch in onSuccess,
	 * which skips the adapter refresh.
	 */
	private void parseJson(JSONArray array) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			JSONObject ject = array.getJSONObject(i);
			IFriendInfo info = new IFriendInfo();
			info.setId(ject.getInt("id"));
			info.setNickname(ject.getString("nickname"));
			info.setPayType(ject.getInt("payType"));
			info.setTitle(ject.getString("title"));
			info.setSportName(ject.getString("sportName"));
			info.setSex(ject.getInt("sex"));
			info.setCreateDate(ject.getString("createDate"));
			info.setBeginTime(ject.getString("beginTime"));
			info.setAddress(ject.getString("address"));
			info.setCommentNum(ject.getInt("commentNum"));
			info.setJoinNum(ject.getInt("joinNum"));
			info.setPicture(ject.getString("picture"));
			info.setAttachment(ject.getString("attachment"));
			info.setGroupId(ject.getString("groupId"));
			info.setCreateBy(ject.getInt("createBy"));
			mList.add(info);
		}
	}

	@Override
	public void onDownPullRefresh() {
		// request is asynchronous, so the header hides at once rather than when the new results
		// arrive.
		request();
		listView.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		// 查找一次返回全部结果
		listView.LoadMore();
	}

	public void onPro(View v) {
		Intent intent = new Intent(mContext, ProJectDisplayActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, PROJECT);
	}

	public void onArea(View v) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.area_layout, null);
		// A full-screen popup. The empty BitmapDrawable background, together with focusable and
		// outside-touchable, lets outside taps and back dismiss it.
		final PopupWindow pWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ListView cityLv = (ListView) view.findViewById(R.id.lv_city);
		final ListView areaLv = (ListView) view.findViewById(R.id.lv_area);
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		pWindow.showAsDropDown(areaTv);
		final List<String> cities = GjtcTestContract.getCityList(mContext);
		final CityAdapter cityAdapter = new CityAdapter(mContext, cities);
		cityLv.setAdapter(cityAdapter);
		// Picking a district closes the popup, sets addressId from its getCityId value, shows the
		// district name in the area label and searches again.
		final OnItemClickListener areaListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pWindow.dismiss();
				CityInfo info = (CityInfo) parent.getAdapter().getItem(position);
				addressId = info.getCityId();
				areaTv.setText(info.getDistrict());
				request();
			}
		};
		cityLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a city highlights it and loads its districts from the provider. The
				// district listener is attached to each new adapter.
				cityAdapter.setSelectedPosition(position);
				cityAdapter.notifyDataSetChanged();
				areaLv.setAdapter(new AreaAdapter(mContext, GjtcTestContract.getDistrictList(mContext, cities.get(position))));
				areaLv.setOnItemClickListener(areaListener);
			}
		});
		// Preselects the first city so its districts show at once. With no cities the district
		// list stays empty.
		if (cities.size() != 0) {
			cityLv.performItemClick(null, 0, 0);
		}
	}

	public void onSex(View v) {
		final Dialog dialog = new Dialog(mContext, R.style.Dialog);
		dialog.setContentView(R.layout.item_popupwindows);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(p);
		int[] buttons = { R.id.btn_one, R.id.btn_two, R.id.btn_three };
		final int[] names = { R.string.unlimited, R.string.man, R.string.woman };
		for (int i = 0; i < buttons.length; i++) {
			// Copies the loop index so each button later sets sex to its own position, which is
			// also the index into names.
			final int value = i;
			Button button = (Button) dialog.findViewById(buttons[i]);
			button.setText(names[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					sex = value;
					sexTv.setText(names[value]);
					request();
				}
			});
		}
	}

	/**
	 * 发布邀约
	 */
	public void onSkip(View v) {
		Intent intent = new Intent(mContext, ReleaseInviteActivity.class);
		// Passes whatever the area label shows, which is a district name once one has been picked.
		intent.putExtra("city", areaTv.getText().toString());
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		startActivityForResult(intent, RELEASE);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A sport pick stores sportId, shows its name and searches again. A publish result only
		// searches again. Any other code, including a cancelled child, does nothing, so data is
		// read only when a result was actually sent.
		if (requestCode == PROJECT && resultCode == 1) {
			sportId = data.getIntExtra("id", 0);
			projectTv.setText(data.getStringExtra("name"));
			request();
		} else if (requestCode == RELEASE && resultCode == 1) {
			request();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears stored user data, closes the personal screen if it is open, then opens login and
	 * closes this screen. Any exception is only logged.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
