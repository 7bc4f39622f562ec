/*
 * Shows the user's history scores as a list. On creation, if no score dates are stored for the
 * user, it fetches the score report from the network, or only shows a toast when offline;
 * otherwise it loads straight from storage. The reply arrives as HttpConnection messages handled
 * by PjDataHandle. A 200 reply goes to parseJson, which stores one score row of per-item scores
 * and a total, then initData builds the list with the total entry moved to the end. A 401 reply
 * clears local data and opens login.
 */
package com.sollalia.activitys.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.adapter.ScoreAdapter;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.EvaluationInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.BarChartView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistogramActivity extends Activity implements View.OnClickListener {
	private PowerManager.WakeLock wl;
	private final static String TAG = "HistogramActivity";
	private static final boolean DEBUG = false;
	private BarChartView view;
	private Context context;
	private ListView listview;
	private boolean isSingleView;
	private List<String> options = new ArrayList<String>();
	private Handler handler;
	private Dialog myDialog;
	private static final String url = "http://www.sports-service.example/sports-web/user/score";
	private String userName;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histogramactivity);
		this.context = this;
		GjtcUtils.setStatusBar(this, context.getResources().getColor(R.color.title_color));
		// Storage is keyed by this display name, while the request URL uses the account username
		// from the same preference user.
		userName = GjtcUtils.getPreUser(context).getName();
		initView();
	}

	public void initView() {
		titleTv = (TextView) this.findViewById(R.id.tv_title);
		listview = (ListView) this.findViewById(R.id.listview);
		titleTv.setText(context.getResources().getString(R.string.details));
		isSingleView = true;
		// Only an empty local score history triggers a network fetch, so scores stored once are
		// never refreshed from here.
		if (GjtcTestContract.getScoreDates(context, userName).size() == 0) {
			if (GjtcUtils.isNetworkAvailable(context)) {
				// 请求网络获取历史成绩
				request();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.open_the_network),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			initData();
		}

	}

	/**
	 * 
	 * 请求网络获取历史成绩
	 */

	public void request() {
		try {
			if (wl != null) {
				wl.acquire();
				wl.setReferenceCounted(false);
			}
			// The loading dialog is dismissed on JSON_SUCCEED or DID_ERROR, so those are the
			// messages that end the wait.
			myDialog=GjtcUtils.createLoadingDialog(context, getString(R.string.pull_to_refresh_refreshing_label), true);
			myDialog.show();
			handler = new PjDataHandle();
			StringBuffer sf = new StringBuffer(url);
			// Builds the URL as the score endpoint plus "/" plus the account username.
			sf.append("/" + GjtcUtils.getPreUser(context).getUsername());
			new HttpConnection(handler).get(sf.toString(), null, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches on HttpConnection message codes: start, JSON result, error and success. Only the
	 * JSON result carries a body in msg.obj.
	 */
	public class PjDataHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				if (wl != null) {
					wl.release();
				}
				break;
			case HttpConnection.JSON_SUCCEED:// 获取请求数据
				myDialog.dismiss();
				try {

					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getInt("code") == 200) {
						parseJson(json.getString("data").toString());

					} else if (json.getInt("code") == 401) {
						starAccountLoginActivity();
					} else {
						// Non-200, non-401 replies show the server's "message" only when one is
						// present; otherwise nothing is shown beyond the dismissed dialog.
						if (json.has("message")) {
							Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HttpConnection.DID_ERROR:// 获取失败
				if (wl != null) {
					wl.release();
				}
				myDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.service_error),
						Toast.LENGTH_SHORT).show();
				break;
			case HttpConnection.DID_SUCCEED:

				if (wl != null) {
					wl.release();
				}
				break;
			default:
				break;
			}
		}
	}

	// 解析json请求数据
	public void parseJson(String json) throws JSONException {

		JSONObject js = new JSONObject(json);
		JSONObject report = js.getJSONObject("report");
		@SuppressWarnings("unused")
		int degree = report.getInt("degree");
		int grade = report.getInt("grade");

		// Minus one marks an item absent from the report, or present as null, and is stored as-is.
		int bmi_score = -1;
		int capacity_score = -1;
		int chinning_score = -1;
		int eighthundredrun_score = -1;
		int fiftyrun_score = -1;
		int nackforth_score = -1;
		int ropeskipping_score = -1;
		int sitreach_score = -1;
		int situp_score = -1;
		int skip_score = -1;
		int thousandrun_score = -1;
		double total_score = report.getDouble("score");

		// Walks every key of the report and skips the three top-level fields. Unknown item names
		// are ignored, and each known item must be an object with int "score" and "degree".
		for (int i = 0; i < report.names().length(); i++) {
			if (report.names().get(i).toString().equals("score")
					|| report.names().get(i).toString().equals("degree")
					|| report.names().get(i).toString().equals("grade")) {
			} else {
				if (!report.isNull(report.names().get(i).toString())) {
					JSONObject mject = report.getJSONObject(report.names()
							.get(i).toString());
					String name = report.names().get(i).toString();

					if (name.equals("bmi")) {
						bmi_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");

					} else if (name.equals("capacity")) {
						capacity_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");

					} else if (name.equals("chinning")) {
						chinning_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					} else if (name.equals("eighthundredrun")) {
						eighthundredrun_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					} else if (name.equals("fiftyrun")) {
						fiftyrun_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					} else if (name.equals("nackforth")) {
						nackforth_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					} else if (name.equals("ropeskipping")) {
						ropeskipping_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					} else if (name.equals("sitreach")) {
						sitreach_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					} else if (name.equals("situp")) {
						situp_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					} else if (name.equals("skip")) {
						skip_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					} else if (name.equals("thousandrun")) {
						thousandrun_score = mject.getInt("score");
						@SuppressWarnings("unused")
						int degre = mject.getInt("degree");
					}
				}
			}

		}

		// Adds one score row for this user, grade and total; initData then reads it back through
		// the stored score dates.
		GjtcTestContract.addScoreDate(context, userName, grade, bmi_score,
				capacity_score, chinning_score, eighthundredrun_score,
				fiftyrun_score, nackforth_score, ropeskipping_score,
				sitreach_score, situp_score, skip_score, thousandrun_score,
				total_score);

		initData();

	}

	public void initData() {

		List<EvaluationInfo> tatalList = new ArrayList<EvaluationInfo>();
		// Loads every history entry for the user's stored score dates, with per-item entries and a
		// total entry named "总成绩".
		List<EvaluationInfo> scoreList = GjtcTestContract.getHistScoreList(context,
				GjtcTestContract.getScoreDates(context, userName));

		double[] data = new double[scoreList.size() + 1];

		options.add("");
		String project_name = null;
		int score = 0;
		int poist = 0;
		// Keeps the index of the last entry named "总成绩". For example, [A, 总成绩, B] gives poist 1
		// and ends as [A, B, total]. If no entry matches, poist stays 0, so the first entry is
		// removed and one with a null name and score 0 is appended.
		for (int i = 0; i < scoreList.size(); i++) {
			if (
				scoreList.get(i).getProject_name().equals("总成绩")
				) {
				project_name = scoreList.get(i).getProject_name();
				score = scoreList.get(i).getScore();
				poist = i;
			}

		}

		// On an empty scoreList this call throws IndexOutOfBoundsException.
		scoreList.remove(poist);

		// The re-added total entry carries only the name and score, not any other field of the
		// original.
		EvaluationInfo pInfo = new EvaluationInfo();
		pInfo.setProject_name(project_name);
		pInfo.setScore(score);
		scoreList.add(pInfo);

		ScoreAdapter adapter = new ScoreAdapter(context, scoreList);

		listview.setDivider(null);// 除去divider
		listview.setAdapter(adapter);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Finishes PersonalActivity if it is open, starts login and finishes this screen. Exceptions
	 * are printed and leave this screen open.
	 */
	private void starAccountLoginActivity() {
		Intent mIntent = new Intent(this, LoginActivity.class);
		try {
			// 跳转之前清除本地用户数据
			GjtcUtils.cleanData(context);
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			startActivity(mIntent);
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list of thirteen single-letter labels each time it is called.
	 */
	public List<String> getName() {
		List<String> mName = new ArrayList<String>();
		mName.add("A");
		mName.add("B");
		mName.add("C");
		mName.add("D");
		mName.add("E");
		mName.add("F");
		mName.add("G");
		mName.add("H");
		mName.add("I");
		mName.add("J");
		mName.add("K");
		// 缺少l
		mName.add("M");
		mName.add("N");
		return mName;
	}



	public void onBack(View v) {
		finish();
	}

}
