/*
 * Fetches the signed-in user's rank summary and shows the city, school and class positions, each
 * of which opens RankDetailActivity on the matching page. onCreate builds the views and, when a
 * network is available, sends one GET whose URL ends with the stored username. RankOverallHandle
 * receives the HttpConnection messages, releases the wake lock, and on JSON_SUCCEED passes the
 * body to parseJson and the result to showViewData. parseJson also sets the isTrue and msg fields
 * that onClick reads: after an unexpected response code, taps show the server message instead of
 * opening details. A 401 code clears the stored user data and replaces this screen with
 * LoginActivity.
 */
package com.sollalia.activitys.rank.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 排行榜
 * </p>
 */
public class RankOverallActivity extends Activity implements View.OnClickListener {

	private static final String url = "http://www.sports.example/sports-web/user/rank/personal";
	private static final boolean DEBUG = false;
	private static final String TAG = "RankOverallActivity";

	private Handler handler;
	private Context mContext;
	/**
	 * Server message kept from the last unexpected response code; it stays null until such a
	 * response arrives.
	 */
	private String msg;// 提示信息

	private PowerManager pm;
	private PowerManager.WakeLock wl;

	private Button detailsBtn;// 查看排行详情

	private View mCityView;
	private TextView mCityRank;

	private View mSchoolView;
	private TextView mSchoolRank;

	private View mClassView;
	private TextView mClassRank;

	private TextView titleTv;// 标题

	private ArrayList<RankInfo> mInfoList = new ArrayList<RankInfo>();
	// 获取个人信息字段
	private String schoolId;
	private String cityId;
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_overall_activity);
		mContext = this;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock is taken when the request starts and released by the handler.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				RankOverallActivity.class.getSimpleName());
        GjtcUtils.setStatusBar(this, mContext.getResources()
    			.getColor(R.color.title_color));
		initView();
		// Without a network only a toast is shown and nothing retries, so the rank texts keep
		// their layout values.
		if (GjtcUtils.isNetworkAvailable(mContext)) {
			startRankOverallRequest();
		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.open_the_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化页面视图
	 */
	private void initView() {
		mCityView = findViewById(R.id.city_part);
		mCityRank = (TextView) findViewById(R.id.city_rank);
		mCityView.setOnClickListener(this);

		mSchoolView = findViewById(R.id.school_part);
		mSchoolRank = (TextView) findViewById(R.id.school_rank);
		mSchoolView.setOnClickListener(this);

		mClassView = findViewById(R.id.class_part);
		mClassRank = (TextView) findViewById(R.id.class_rank);
		mClassView.setOnClickListener(this);

		detailsBtn = (Button) findViewById(R.id.details_rank_btn);
		detailsBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.rank));
	}

	/**
	 * 页面显示数据，判断数据和 并显示排名
	 * 
	 * @param data
	 */
	private void showViewData(ArrayList<RankInfo> data) {

		// The list index, not rangleType, picks the field: 0 city, 1 school, 2 class, and entries
		// past index 2 are ignored. For example positions [5, 12, 3] show city 5, school 12, class
		// 3.
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				int position = data.get(i).position;
				showViewData(i, position);

			}
		}
	}

	/**
	 * 设置排名
	 * 
	 * @param id
	 * @param position
	 */
	private void showViewData(int id, int position) {
		String rank = String.valueOf(position);
		switch (id) {
		case 0:
			mCityRank.setText(rank);
			break;
		case 1:
			mSchoolRank.setText(rank);
			break;
		case 2:
			mClassRank.setText(rank);
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Area ids map to detail page indices city 2, school 1 and class 0, matching the page
		// order in RankDetailActivity.
		case R.id.city_part:
			// isTrue starts true, so taps work before any response arrives; only parseJson sets it
			// to false, and nothing sets it back.
			if (isTrue) {
				startRankDetailActivity(2);
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

			}
			break;
		case R.id.school_part:
			if (isTrue) {
				startRankDetailActivity(1);
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.class_part:
			if (isTrue) {
				startRankDetailActivity(0);
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.details_rank_btn:
			if (isTrue) {
				startRankDetailActivity(0);
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * 查看排行榜详情
	 * 
	 * @param type
	 */
	private void startRankDetailActivity(int type) {
		// The stored user's display name travels as "name" into each ranking fragment's arguments.
		String name = GjtcUtils.getPreUser(mContext).getName();
		Intent intent = new Intent(this, RankDetailActivity.class);
		try {
			intent.putExtra("name", name);
			intent.putExtra("type", type);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 请求网络
	 */
	public void startRankOverallRequest() {
		try {
			if (wl != null) {
				// With reference counting turned off, one release in the handler frees the lock
				// even if it was acquired more than once.
				wl.acquire();
				wl.setReferenceCounted(false);
			}
			handler = new RankOverallHandle();
			StringBuffer sb = new StringBuffer(url);
			// The request path is the base URL, a slash and the stored username.
			sb.append("/" + GjtcUtils.getPreUser(getApplication()).getUsername());
			new HttpConnection(handler).get(sb.toString(), "", null,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class RankOverallHandle extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// The lock is released as soon as the request starts, and the error and plain-success
			// cases release it again.
			case HttpConnection.DID_START:
				if (wl != null) {
					wl.release();
				}
	            break;
			case HttpConnection.DID_ERROR:
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.service_error),
						Toast.LENGTH_SHORT).show();
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.DID_SUCCEED:
				Log.d(TAG, "HttpConnection.DID_SUCCEED");

				String content = message.obj.toString();
				Log.d(TAG, "content:" + content);
				if (wl != null) {
					wl.release();
				}
				break;
			default:
				break;
			// JSON_SUCCEED comes after default, but case order does not affect which case matches.
			case HttpConnection.JSON_SUCCEED:
				try {
					// If parsing throws, mInfoList is not reassigned and the shown ranks stay
					// unchanged.
					mInfoList = parseJson(message.obj.toString());
					// 根据返回的值显示数据
					showViewData(mInfoList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	// 全局请求身份认证标识
	private boolean isTrue = true;

	/**
	 * 页面视图对象
	 */
	private class RankInfo {
		/**
		 * position is the only field showViewData reads; name and type are kept on each entry but
		 * do not decide where it is shown.
		 */
		private int position;
		private String rangleName;
		private int rangleType;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getRangleName() {
			return rangleName;
		}

		public void setRangleName(String rangleName) {
			this.rangleName = rangleName;
		}

		public int getRangleType() {
			return rangleType;
		}

		public void setRangleType(int rangleType) {
			this.rangleType = rangleType;
		}

	}

	// json数据解析
	private ArrayList<RankInfo> parseJson(String content)
			throws JSONException {
		// getInt throws JSONException when "code" is missing, and the handler catches it, so
		// nothing on screen changes.
		JSONObject json = new JSONObject(content);// 将返回的result转成json
		ArrayList<RankInfo> mList = new ArrayList<RankInfo>();
		// On 401 the login screen is opened and an empty list is returned, so showViewData changes
		// nothing.
		if (json.getInt("code")==401) {
			starLoginActivity();
		}else if (json.getInt("code")==200) {
			// isNull is true for an absent or JSON-null "data", which also yields an empty list.
			if (!json.isNull("data")) {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJsonObject = jsonArray.getJSONObject(i);
					RankInfo rankInfo = new RankInfo();
					rankInfo.setPosition(tempJsonObject.getInt("position"));
					rankInfo.setRangleName(tempJsonObject.getString("rangleName"));
					rankInfo.setRangleType(tempJsonObject.getInt("rangleType"));
					mList.add(rankInfo);
				}
			}
		} else {
			if (json.has("message")) {
				Toast.makeText(mContext, json.getString("message"),Toast.LENGTH_LONG).show();
			}
			// isTrue is cleared before reading "message"; if that key is missing, getString throws
			// after this line and msg stays as it was.
			isTrue = false;
			msg = json.getString("message");
		}
		return mList;
	}

	private void starLoginActivity() {
		// Clears the stored data, closes the PersonalActivity instance if one is registered, opens
		// login and closes this screen; any exception is ignored.
		Intent intent = new Intent(this, LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {

		}
	}

	public void onBack(View view) {
		finish();
	}

}
