/*
 * Shows the user's composite evaluation: an estimate text, a spider-web chart of per-quality
 * degrees, and a button that opens the exercise plan. When the network is up, it first draws the
 * chart from degrees already stored through GjtcTestContract, then calls the estimate endpoint. A
 * 200 reply goes to proJosn, which stores the times/estimate preference, the plan rows and the
 * degree rows; initData then reloads all three from storage and redraws. A 401 reply clears local
 * user data and opens login. Offline, or when the request fails, initData shows whatever is
 * already stored.
 */
package com.sollalia.activitys.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.sport.ui.SingleActivity;
import com.sollalia.bean.EvaluationInfo;
import com.sollalia.bean.PlanInfo;
import com.sollalia.bean.TitleValueEntity;
import com.sollalia.controller.SpiderWebChart;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 综合评价界面
 *
 */
public class CompositePjActivity extends Activity implements
		View.OnClickListener {
	private PowerManager.WakeLock wl;
	private Context mContext;
	private final static String TAG = "CompositePjActivity";
	private static final boolean DEBUG = false;
	private TextView contentTv;
	private TextView titleTv;// 标题
	private String destination;
	private String mHours;
	private int mTimes;
	private SpiderWebChart spiderwebchart;
	/**
	 * Replaced by whatever getDegreeList returns, which can be null, so callers check for null
	 * before drawing the chart.
	 */
	private List<EvaluationInfo> scoreList = new ArrayList<EvaluationInfo>();
	private EvaluationInfo evInfo=new EvaluationInfo();
	private List<PlanInfo> planList = new ArrayList<PlanInfo>();
	private static final String url = "http://www.sports-service.example/sports-web/user/score";
	private String estimate;
	/**
	 * Set in onCreate so that the static starSingleActivity has a Context to start from; it is
	 * null until the first onCreate.
	 */
	public static CompositePjActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compositepj);
		this.mContext = this;
		instance = this;
		username = GjtcUtils.getPreUser(mContext).getName();

		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		initView();

	}

	private void initView() {
		Intent intent = getIntent();
		mHours = intent.getStringExtra("totalLength");
		mTimes = intent.getIntExtra("times", 0);

		contentTv = (TextView) this.findViewById(R.id.tv_comment);
		spiderwebchart = (SpiderWebChart) findViewById(R.id.spiderwebchart);
		titleTv = (TextView) this.findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.composite));

		if (GjtcUtils.isNetworkAvailable(mContext)) {
			scoreList = GjtcTestContract.getDegreeList(mContext,
					GjtcUtils.getPreUser(mContext).getUsername());
			// Draws the stored degrees at once, so the chart is not empty while the request is in
			// flight.
			if (scoreList != null) {
				initSpiderWebChart();//绘制线图
			}
			requst();

		} else {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.open_the_network),
					Toast.LENGTH_SHORT).show();
			// Offline, initData runs only when plan rows exist for the stored times value, so the
			// estimate and chart stay blank when no plan is stored.
			if (GjtcTestContract.getPlanDate(mContext, GjtcUtils.getPreUser(mContext)
					.getUsername(), GjtcUtils.getTimesPreference(mContext)
					.getTimes(), 0) != null) {
				initData();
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

	/**
	 * Finishes PersonalActivity if it is open, starts login and finishes this screen. Any
	 * exception is swallowed, so a failure leaves the user on this screen.
	 */
	private void starAccountLoginActivity() {
		Intent mIntent = new Intent(this, LoginActivity.class);
		try {
			// 跳转之前清除本地用户数据
			GjtcUtils.cleanData(mContext);
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			startActivity(mIntent);
			this.finish();
		} catch (Exception e) {
		}
	}
	/**
	 * 
	 * 获取建议成绩
	 */
	String username;
	/**
	 * Sends a GET with a JSON content type, the stored "sid" preference as the Cookie header and
	 * the stored "tokenid" token as the Token header. Only the callback below acts on the reply.
	 */
	private void requst() {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("Cookie", GjtcUtils.getPreference(this, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(this, "tokenid"));
		String url = "http://www.sports-service.example/sports-web/user/estimate";
		StringBuffer sf = new StringBuffer(url);
		mHttpUtils.send(HttpRequest.HttpMethod.GET, sf.toString(), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// the stored plan and estimate still show
						initData();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							JSONObject ject = new JSONObject(data.result.toString());
							// Codes other than 200 and 401, or a 200 with null data, change
							// nothing, so the chart drawn earlier from storage remains. Parse
							// errors are only printed.
							if (ject.getInt("code") == 200) {
								if (!ject.isNull("data")) {
									proJosn(ject.getJSONObject("data"));
								}
							} else if (ject.getInt("code") == 401) {
								//重新登录
								starAccountLoginActivity();
							} 

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Expects "times", "estimate", a "suggestExercises" array and, optionally, "qualities". Saving
	 * times and estimate first matters because initData later looks up plan rows by the saved
	 * times value.
	 */
	private void proJosn(JSONObject js) {

		try {
			int times=js.getInt( "times");
			estimate=js.getString( "estimate");
			GjtcUtils.saveTimesPreference(mContext, times, estimate);
			JSONArray array = js.getJSONArray("suggestExercises");
			String exerciseQuantity;
			String groupRest;
			String exerciseIntencity, typeName, typeDescription,mediaUrl, exerciseTime;
			int exerciseId,exerciseGroup;
			// Looked up once before the loop. Plan rows are inserted only when no plan existed for
			// this times value, so a repeated reply for the same times does not add duplicates.
			List<PlanInfo> mList=GjtcTestContract.getPlanDate(mContext, GjtcUtils.getPreUser(mContext)
					.getUsername(), times, 0);
			List<EvaluationInfo> mScoreList =GjtcTestContract.getDegreeList(mContext,
					GjtcUtils.getPreUser(mContext).getUsername());
			for (int i = 0; i < array.length(); i++) {
				JSONObject mJson = array.getJSONObject(i);
				exerciseTime = mJson.getString("exerciseTime");
				exerciseQuantity = mJson.getString("exerciseQuantity");
				exerciseGroup = mJson.getInt("exerciseGroup");
				groupRest = mJson.getString("groupRest");
				exerciseIntencity = mJson.getString("exerciseIntencity");
				typeName = mJson.getString("exerciseName");
				typeDescription = mJson.getString("exerciseDescription");
				exerciseId = mJson.getInt("exerciseId");
				mediaUrl = mJson.getString("mediaUrl");
				PlanInfo pInfo=new PlanInfo();
				pInfo.setExerciseQuantity(exerciseQuantity);
				pInfo.setGroupRest(groupRest);
				pInfo.setExerciseIntencity(exerciseIntencity);
				pInfo.setTypeName(typeName);
				pInfo.setTypeDescription(typeDescription);
				pInfo.setExerciseId(exerciseId);
				pInfo.setMediaUrl(mediaUrl);
				pInfo.setExerciseGroup(exerciseGroup);
				pInfo.setExerciseTime(exerciseTime);
				if (mList==null) {
					GjtcTestContract.addPlanDate(mContext,GjtcUtils.getPreUser(mContext)
								.getUsername(), times, 0, pInfo);
				}
				//获取运动数据
				String Name = GjtcTestContract.getSportData(mContext, exerciseId).getTypeName();
				if (Name == null) {
					GjtcTestContract.addSportData(mContext, exerciseId, typeName, "",mediaUrl);
				}
			}
			if (!js.isNull("qualities")) {
				JSONArray qualities = js.getJSONArray("qualities");
				// the new evaluation's degrees replace the stored ones
				if (mScoreList!=null) {
					mContext.getContentResolver().delete(GjtcTestContract.DEGREE_URI, GjtcTestContract.Columns.UserName + "=?",
							new String[] { GjtcUtils.getPreUser(mContext).getUsername() });
				}
				for (int j = 0; j < qualities.length(); j++) {
					JSONObject project = qualities.getJSONObject(j);
					String project_name = project.getString("name");
					int degree = project.getInt("degree");
					int type= project.getInt("type");
					// Each name is stored with "▷" appended. For example, name "Speed" with degree
					// 3 and type 2 becomes a row "Speed▷", 3, 2.
					GjtcTestContract.addDegreeDate(mContext,
						GjtcUtils.getPreUser(mContext).getUsername(),
						project_name+"▷", type, degree);
				}
			}
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads everything back from storage rather than from the parsed reply, so online and offline
	 * paths render the same way. Plan rows are looked up by the saved times value with a fixed 0
	 * as the last argument.
	 */
	private void initData() {
		planList = GjtcTestContract.getPlanDate(mContext, GjtcUtils.getPreUser(mContext)
				.getUsername(), GjtcUtils.getTimesPreference(mContext)
				.getTimes(), 0);
		estimate=GjtcUtils.getTimesPreference(mContext).getEstimate();
		contentTv.setText(estimate);
		
		scoreList = GjtcTestContract.getDegreeList(mContext,
				GjtcUtils.getPreUser(mContext).getUsername());
		if (scoreList != null) {
			initSpiderWebChart();//绘制线图
		}
	}
/**
 * 初始化蜘蛛线图数据
 */
	private void initSpiderWebChart() {

		List<TitleValueEntity> average_student_data = new ArrayList<TitleValueEntity>();
		for (int i = 0; i < scoreList.size(); i++) {
			average_student_data.add(new TitleValueEntity(scoreList.get(i)
					.getProject_name(), scoreList.get(i).getDegree(),
					scoreList.get(i).getType()));
		}

		List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
		data.add(average_student_data);

		// Passes this activity along with the data, so the chart receives the activity as well as
		// a Context.
		spiderwebchart.setData(data, mContext,this);
		spiderwebchart.setLatitudeNum(5);
		spiderwebchart.setLongitudeNum(average_student_data.size());
		spiderwebchart.invalidate();

	}

	// 返回
	public void onBack(View v) {
		finish();
	}

	public void onPlan(View v) {
		// Opens the plan screen only when at least one plan row is loaded; otherwise the tap does
		// nothing.
		if (planList != null && planList.size()>0) {
			
			starSportStarActivity();
		}
	}

	/**
	 * 跳转到运动计划界面
	 */
	private void starSportStarActivity() {
		try {
			Intent intent = new Intent(this, SportStarActivity.class);
			// The cast relies on the list from getPlanDate being Serializable; a
			// ClassCastException would be caught below and only printed.
			intent.putExtra("data", (Serializable) planList);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到单项界面
	 * 
	 * @param title
	 * @param pos
	 */
	public static void setOnSingleClick(String title, int pos) {
		starSingleActivity(title, pos);
	}

	/**
	 * Uses the static instance as the Context and starter; if no instance exists, the resulting
	 * exception is caught and printed. The chosen title and position travel as "name" and "type"
	 * extras.
	 */
	public static void starSingleActivity(String title, int pos) {
		try {
			Intent intent = new Intent(instance, SingleActivity.class);
			intent.putExtra("name", title);
			intent.putExtra("type", pos);
			instance.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the current scoreList when returning to this screen, without reloading it
		// from storage.
		if (scoreList != null) {
			initSpiderWebChart();
		}
	}
	
}
