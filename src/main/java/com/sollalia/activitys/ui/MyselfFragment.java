/*
 * Shows the signed-in user's profile page: personal figures and avatar from the stored user, rank
 * and degree labels, total sport time drawn as digit images, and one ViewPager page per sport type
 * with a row of dot indicators. onCreateView reads the stored user, binds the views, then loads
 * sport records from the local database. When that lookup returns null and the network is up, it
 * sends an HTTP GET whose answer MyHandler passes to proJson, which saves each sport type and
 * rebuilds the pager. Rank, degree and detail clicks open their screens only for a bound student
 * id, otherwise a dialog offers binding.
 */
package com.sollalia.activitys.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.rank.ui.RankOverallActivity;
import com.sollalia.activitys.record.ui.RecordActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.RecordInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.MyDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面
 */
public class MyselfFragment extends Fragment implements View.OnClickListener {
	private static final String url = "";
	private static final String TAG = "MyselfFragment";
	private static final boolean DEBUG = false;
	/**
	 * Cached student id, re-read from the stored user before every check; a value of null, empty
	 * or the literal "null" counts as unbound.
	 */
	private String studentId;

	private Context mContext;
	private LinearLayout buttonLayout;
	private LinearLayout topLayout;
	private TextView nullTv;
	private TextView bindTv;

	private ViewPager mSportViewPager;
	private TextView mSportNameView;
	private TextView mSportCountView;
	private TextView mSportTimeView;

	private TextView mSportTimesView;
	private ImageView oneIv;
	private ImageView twoIv;
	private ImageView threeIv;
	private ImageView fourIv;
	private ImageView fiveIv;
	private View mPagerView;
	private ViewGroup mViewGroup;
	/**
	 * One dot per record page, indexed like the pages; rebuilt by initData and read by the page
	 * change listener to move the highlight.
	 */
	private ImageView[] mImageViews;
	private ImageView mImageView;
	private ImageView avatarIv;
	private RelativeLayout reLayout;
	private MySelfSportPagerAdapter mSportPagerAdapter;

	private View mMyselfView;

	private TextView mUserName;
	private TextView mUserAge;
	private TextView mUserWeight;
	private TextView mUserHeight;
	private TextView mUserBreath;
	private TextView mUserDetail;

	private View mRankLevelView;
	private View mDegreeNameView;
	private TextView mRankView;
	private TextView mValuateView;

	private Handler handler;
	/**
	 * Sport records for the current user, one per sport type; starts empty and is replaced by
	 * database lookups, and initData builds one page and one dot per entry.
	 */
	private List<RecordInfo> mList = new ArrayList<RecordInfo>();
	/**
	 * Total sport time text; the default has eight characters, which initSportView draws as a
	 * single zero image because only lengths 1 to 5 are split into digits.
	 */
	private String mHours = "00:00:00";
	// 总次数
	private int mTimes;
	private int mAge;
	private int mVc;
	private float mHeight;
	private String mNameString;
	private String mRankString;
	private String mValueString;
	private float mWeight;
	// 添加电源管理功能
	private PowerManager.WakeLock wl;

	/**
	 * Order matters: stored user fields must be read before the views that display them are bound,
	 * and views must be bound before initData fills the pager and the dot group.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();

		// 我自己页面
		mMyselfView = inflater.inflate(R.layout.myself_fragment, null);
		// 获取真实姓名
		initMyselfDataFromPref();
		// Must run after initMyselfDataFromPref, because it copies mNameString, mAge, mWeight,
		// mHeight and mVc into the text views.
		initIdentifyView(mMyselfView);
		initRankView(mMyselfView);
		initViewPager(inflater, mMyselfView);
		// 数据库查询数据
		if( GjtcTestContract.findPersonalData(getActivity(),GjtcUtils.getPreUser(getActivity()).getUsername()) != null){
			// The lookup runs twice, once for the null test and once to keep the result, and
			// initData then builds the pages from it.
			mList = GjtcTestContract.findPersonalData(getActivity(),GjtcUtils.getPreUser(getActivity()).getUsername());
			initData();
		}else{
			// With no local records and no network nothing is requested, so the pager gets no
			// adapter and only the time digits below are drawn.
			if( GjtcUtils.isNetworkAvailable(getActivity())){
				requset();
			}
		}
		// Reads the total time from local data whichever branch ran above, so the digits show even
		// without records.
		initSportView();
		return mMyselfView;
	}

	/**
	 * Copies the stored user's profile into fields; the display name falls back to the nickname
	 * when the real name is null, empty or the literal "null". Height and weight become floats, so
	 * a stored 170 is shown as "170.0".
	 */
	@SuppressWarnings("deprecation")
	private void initMyselfDataFromPref() {
		mNameString = GjtcUtils.getPreUser(getActivity()).getName();
		if ((mNameString == null) || ("".equals(mNameString)) || ("null".equals(mNameString))) {
			mNameString = GjtcUtils.getPreUser(getActivity()).getNickname();
		}
		mAge = GjtcUtils.getPreUser(getActivity()).getAge();
		mHeight = (float) GjtcUtils.getPreUser(getActivity()).getTall();
		mWeight = (float) GjtcUtils.getPreUser(getActivity()).getWeight();
		mVc = GjtcUtils.getPreUser(getActivity()).getVc();
		mRankString = GjtcUtils.getPreUser(getActivity()).getRankLevel();
		mValueString = GjtcUtils.getPreUser(getActivity()).getDegreeName();
	}

	/**
	 * Binds the header views and sets visibility by binding state: with a bound student id the top
	 * and bottom layouts show and both hint texts hide, otherwise the reverse. The avatar loads
	 * the stored picture URL through BitmapUtils, or the default head image when the URL is null,
	 * empty or "null".
	 */
	private void initIdentifyView(View v) {
		mSportViewPager = (ViewPager) v.findViewById(R.id.sport_viewpager);
		mViewGroup = (ViewGroup) v.findViewById(R.id.sport_viewgroup);
		reLayout = (RelativeLayout) v.findViewById(R.id.relayout);
		reLayout.setOnClickListener(this);
		topLayout = (LinearLayout) v.findViewById(R.id.layout_top);
		buttonLayout = (LinearLayout) v.findViewById(R.id.layout_bottom);
		nullTv = (TextView) v.findViewById(R.id.tv_null);
		bindTv = (TextView) v.findViewById(R.id.tv_bind);
		// 是否绑定学号
		studentId = GjtcUtils.getPreUser(getActivity()).getStudentId();
		if( studentId != null && !"".equals( studentId ) && !"null".equals( studentId ) ){
			nullTv.setVisibility( View.GONE);
			bindTv.setVisibility( View.GONE);
			topLayout.setVisibility( View.VISIBLE );
			buttonLayout.setVisibility( View.VISIBLE );
		}else{
			topLayout.setVisibility( View.GONE );
			buttonLayout.setVisibility( View.GONE );
			nullTv.setVisibility( View.VISIBLE );
			bindTv.setVisibility( View.VISIBLE );
		}
		//判断数据库数据
		if( mList.size()> 0 ){
			nullTv.setVisibility( View.GONE);
		}else{
			nullTv.setVisibility( View.VISIBLE );
		}
		
		avatarIv = (ImageView) v.findViewById(R.id.avatar);
		mUserName = (TextView) v.findViewById(R.id.user_name);
		mUserName.setText(mNameString);
		mUserAge = (TextView) v.findViewById(R.id.user_age);
		// Each line is label resource, then value, then unit resource; an age of 20 gives the age
		// label, "20", then the age unit.
		mUserAge.setText(getResources().getString(R.string.user_age)
				+ String.valueOf(mAge)
				+ getResources().getString(R.string.age_unit));
		mUserWeight = (TextView) v.findViewById(R.id.user_weight);
		mUserWeight.setText(getResources().getString(R.string.user_weight)
				+ String.valueOf(mWeight)
				+ getResources().getString(R.string.weight_unit));
		mUserHeight = (TextView) v.findViewById(R.id.user_height);
		mUserHeight.setText(getResources().getString(R.string.user_height)
				+ String.valueOf(mHeight)
				+ getResources().getString(R.string.height_unit));
		mUserBreath = (TextView) v.findViewById(R.id.user_breath);
		mUserBreath.setText(getResources().getString(R.string.user_vc)
				+ String.valueOf(mVc)
				+ getResources().getString(R.string.milliliter));
		mUserDetail = (TextView) v.findViewById(R.id.user_detail);
		mUserDetail.setOnClickListener(this);
		
		// total hour help string view
		oneIv = (ImageView) v.findViewById(R.id.my_one_iv);
		twoIv = (ImageView) v.findViewById(R.id.my_two_iv);
		threeIv = (ImageView) v.findViewById(R.id.my_three_iv);
		fourIv = (ImageView) v.findViewById(R.id.my_four_iv);
		fiveIv = (ImageView) v.findViewById(R.id.my_five_iv);
		
		mSportTimesView = (TextView) v.findViewById(R.id.sport_total_times);

		// 头像显示
		String headUrl = GjtcUtils.getPreUser(getActivity()).getPicture();
		if ((headUrl == null) || (headUrl.equals(""))
				|| (headUrl.equals("null"))) {
			avatarIv.setImageResource(R.drawable.n_head);
		} else {
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(avatarIv, headUrl);
		}
		bindTv.setOnClickListener( this );

	}

	/**
	 * Shows the stored rank level and degree name, or the not_available string when
	 * GjtcUtils.isEmpty reports the value empty; both views are click targets handled in onClick.
	 */
	private void initRankView(View v) {
		mRankLevelView = v.findViewById(R.id.rank_level);
		mRankLevelView.setOnClickListener(this);
		mDegreeNameView = v.findViewById(R.id.degree_name);
		mDegreeNameView.setOnClickListener(this);
		mRankView = (TextView) v.findViewById(R.id.user_rank);
		mValuateView = (TextView) v.findViewById(R.id.user_valuate);
		if (GjtcUtils.isEmpty(mRankString)) {
			mRankView.setText(mContext.getResources().getString(
					R.string.not_available));
		} else {
			mRankView.setText(mRankString);
		}
		if (GjtcUtils.isEmpty(mValueString)) {
			mValuateView.setText(mContext.getResources().getString(
					R.string.not_available));
		} else {
			mValuateView.setText(mValueString);
		}
	}

	/**
	 * Draws the total time as up to five digit images, one character per ImageView from left to
	 * right.
	 */
	private void initSportView() {
		// The local total is fetched twice, once for the null test; a null result falls back to
		// "00:00:00".
		if( GjtcUtils.initTotalHour(getActivity(), GjtcUtils.getPreUser(getActivity()).getUsername()) != null ){
			mHours = GjtcUtils.initTotalHour(getActivity(),GjtcUtils.getPreUser(getActivity()).getUsername() );
		}else{
			mHours = "00:00:00";
		}
		// Only strings of 1 to 5 characters are split into digits; "123" sets oneIv, twoIv and
		// threeIv to the images for 1, 2 and 3 and leaves fourIv and fiveIv as they were. Any
		// other length, including the eight-character default, sets only oneIv to the zero image.
		if (mHours.length() == 1) {
			oneIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours));
		} else if (mHours.length() == 2) {
			oneIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(0, 1)));
			twoIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(1, 2)));
		} else if (mHours.length() == 3) {
			oneIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(0, 1)));
			twoIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(1, 2)));
			threeIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(2, 3)));
		} else if (mHours.length() == 4) {
			oneIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(0, 1)));
			twoIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(1, 2)));
			threeIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(2, 3)));
			fourIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(3, 4)));
		} else if (mHours.length() == 5) {
			oneIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(0, 1)));
			twoIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(1, 2)));
			threeIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(2, 3)));
			fourIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(3, 4)));
			fiveIv.setBackgroundResource(GjtcUtils.conversionSy_TimeImg(
					getActivity(), mHours.substring(4, 5)));
		} else {
			oneIv.setBackgroundResource(R.drawable.sy_zero);
		}
		// The total count comes from GjtcUtils.initTotalTime for the same user and is shown as
		// plain text.
		if (mSportTimesView != null) {
			mSportTimesView.setText(String.valueOf(GjtcUtils.initTotalTime(getActivity(), GjtcUtils.getPreUser(getActivity()).getUsername())));
		}

	}

	private void initViewPager(LayoutInflater inflater, View myselfView) {

	}

	/**
	 * Rebuilds the pager from mList: one inflated page and one dot per record, a new adapter on
	 * each call, and the first page selected. It is called from onCreateView, proJson and
	 * onResume.
	 */
	private void initData() {
		List<View> mListViews = new ArrayList<View>();
		if( mList.size()> 0 ){
			nullTv.setVisibility( View.GONE);
		}else{
			nullTv.setVisibility( View.VISIBLE );
		}
		// Sized before the loop because initImageView stores each dot at its page index.
		mImageViews = new ImageView[mList.size()];
		if( mViewGroup != null ){
			// Clearing the dot row first keeps repeated calls from appending a second set of dots.
			mViewGroup.removeAllViews();
		}
		for (int i = 0; i < mList.size(); ++i) {
			mPagerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.myself_sport_viewpager, null);
			initSportPagerViews(mPagerView, i);
			mListViews.add(mPagerView);
		}
		mSportPagerAdapter = new MySelfSportPagerAdapter(getActivity(),
				mListViews);
		mSportViewPager.setAdapter(mSportPagerAdapter);
		// The listener indexes mImageViews, so it is attached only after the loop has filled the
		// array.
		mSportViewPager.setOnPageChangeListener(new SportViewPagerChangeListener());
		mSportViewPager.setCurrentItem(0);
	}

	/**
	 * Fills one page with the record's name, count and formatted total time, then adds its dot.
	 * The shared mSport*View fields end up pointing at the last page built.
	 */
	private void initSportPagerViews(View v, int i) {
		getActivity().getSharedPreferences(
				"com_gj_test_preference", Context.MODE_PRIVATE);
		mSportNameView = (TextView) v.findViewById(R.id.sport_name);
		mSportCountView = (TextView) v.findViewById(R.id.sport_count);
		mSportTimeView = (TextView) v.findViewById(R.id.sport_time);
		mSportNameView.setText(mList.get(i).getName());
		mSportCountView.setText(String.valueOf(mList.get(i).getTimes()));

		String timeString = mList.get(i).getTotalStr();
		mSportTimeView.setText(GjtcUtils.getShowTime(timeString));
		// 小白点
		initImageView(v, i);
	}

	private void startQueryExercise() {
	}

	/**
	 * Builds the dot for one page: 12 pixels wide, content height, no margins. The dot at index 0
	 * starts highlighted to match setCurrentItem(0) in initData.
	 */
	private void initImageView(View v, int index) {
		mImageView = new ImageView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				12, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setLayoutParams(layoutParams);

		mImageViews[index] = mImageView;
		if (index == 0) {
			mImageViews[index]
					.setBackgroundResource(R.drawable.sport_dot_current);
		} else {
			mImageViews[index]
					.setBackgroundResource(R.drawable.sport_dot_not_current);
		}
		mViewGroup.addView(mImageView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/** 总排名 */
	private void startRankOverallActivity() {
		Intent intent = new Intent(getActivity(), RankOverallActivity.class);
		// If the activity cannot be found, the exception is printed and the click does nothing
		// visible; the other start methods behave the same way.
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	/** 体测 */
	private void startCompositePjActivity() {
		Intent intent = new Intent(getActivity(), CompositePjActivity.class);
		try {
			// Passes the total time text and the total count; mTimes is only set by proJson, so it
			// is 0 when the records came from the local database alone.
			intent.putExtra("totalLength", mHours);
			intent.putExtra("times", mTimes);
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	

	@Override
	public void onClick(View v) {
		// relayout opens the record screen without a binding check; rank_level, degree_name and
		// user_detail open their screens only for a bound student id and otherwise show a dialog
		// whose confirm opens the binding screen.
		switch (v.getId()) {
		case R.id.relayout:
			startRecordActivity(getActivity());
			break;
		case R.id.rank_level:
			// 绑定学号
			studentId = GjtcUtils.getPreUser(getActivity()).getStudentId();
			if( studentId != null && !"".equals( studentId ) && !"null".equals( studentId ) ){
				startRankOverallActivity();
			}else{
				Dialog myDialog = new MyDialog(
						getActivity(),
						getActivity().getResources().getString(R.string.is_bind_student),
						2, new MyDialog.OnMyDialgListener() {
							@Override
							public void onSureOnlistener(View view) {
								startStudentIdBindActivity();
							}
						});
				myDialog.show();
			}
			break;
		case R.id.degree_name:
			// 绑定学号
			studentId = GjtcUtils.getPreUser(getActivity()).getStudentId();
			if( studentId != null && !"".equals( studentId ) && !"null".equals( studentId ) ){
				startCompositePjActivity();
			}else{
				Dialog myDialog = new MyDialog(
						getActivity(),
						getActivity().getResources().getString(R.string.is_bind_student),
						2, new MyDialog.OnMyDialgListener() {
							@Override
							public void onSureOnlistener(View view) {
								startStudentIdBindActivity();
							}
						});
				myDialog.show();
			}
			break;
		case R.id.user_detail:
			// 绑定学号
			studentId = GjtcUtils.getPreUser(getActivity()).getStudentId();
			if( studentId != null && !"".equals( studentId ) && !"null".equals( studentId ) ){
				startHistogramActivity(getActivity());
			}else{
				Dialog myDialog = new MyDialog(
						getActivity(),
						getActivity().getResources().getString(R.string.is_bind_student),
						2, new MyDialog.OnMyDialgListener() {
							@Override
							public void onSureOnlistener(View view) {
								startStudentIdBindActivity();
							}
						});
				myDialog.show();
			}
			break;
		case R.id.tv_bind:// 判断是否绑定学号
			// 绑定学号
			studentId = GjtcUtils.getPreUser(getActivity()).getStudentId();
			// When already bound this click does nothing; otherwise the dialog shows the binding
			// tip message instead of is_bind_student.
			if( studentId != null && !"".equals( studentId ) 
					&& !"null".equals( studentId ) ){
			}else{
				Dialog myDialog = new MyDialog(
						getActivity(),
						getActivity().getResources().getString(R.string.whether_bind_student_tips)
						, 2, new MyDialog.OnMyDialgListener() {
							@Override
							public void onSureOnlistener(View view) {
								startStudentIdBindActivity();
							}
						});
				myDialog.show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 动态跳转界面
	 */
	private void startRecordActivity(Context context) {
		Intent intent = new Intent(context, RecordActivity.class);
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/** 柱状图activity */
	private void startHistogramActivity(Context context) {
		Intent intent = new Intent(context, HistogramActivity.class);
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	/** 学号绑定 */
	private void startStudentIdBindActivity() {
		Intent intent = new Intent(getActivity(), StudentIdBindActivity.class);
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 发送请求的方法（通用） */
	private void requset() {
		// The wake lock is only held when wl is set, and each handled outcome in MyHandler
		// releases it.
		if (wl != null) {
			wl.acquire();
			wl.setReferenceCounted(false);
		}
		// Created on the calling thread, the main thread when called from onCreateView, so
		// handleMessage runs there and may update views.
		MyHandler handler = new MyHandler();

		StringBuffer url = new StringBuffer("http://www.sports-api.example/sports-web/record");
		// The user id becomes the last path segment of the record URL.
		url.append( "/" +GjtcUtils.getPreUser(getActivity()).getId());
		
		HttpConnection connection = new HttpConnection(handler);
		connection.get(url.toString(), null, null,getActivity());
	}

	/**
	 * Receives the HTTP outcome: DID_ERROR shows a service error toast, JSON_SUCCEED parses
	 * msg.obj as JSON, and other message codes are ignored.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			JSONObject j = null;
			// the answer may come after the user has left the tab and the fragment is detached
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
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.service_error),
						Toast.LENGTH_SHORT).show();
				break;
			case HttpConnection.JSON_SUCCEED:
				if (wl != null) {
					wl.release();
				}
				try {
					j = new JSONObject(msg.obj.toString());
					// Code 200 with non-null data goes to proJson, and code 608 only redraws the
					// time digits from local data. Any other code changes nothing, and a
					// JSONException, such as one for an absent code key, is printed while the
					// screen stays as it was.
					if (j.getInt("code") == 200) {
						if(!j.isNull("data"))
							proJson(j.getJSONObject("data"));
					} else if (j.getInt("code") == 608) {
						initSportView();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Takes the data object: stores totalLength and times, writes every element of types to the
	 * database under the current username, then reloads mList and rebuilds the pager and time
	 * digits.
	 */
	private void proJson(JSONObject j) { // data
		try {
			mHours = j.getString("totalLength"); // 总时长
			mTimes = j.getInt("times"); // 总次数
			JSONArray array = null; // types
			if (!j.isNull("types")) {
				array = j.getJSONArray("types");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					int id = item.getInt("id");
					String name = item.getString("name");
					int times = item.getInt("times");
					String totalStr = item.getString("totalStr");
					// Each item is saved with its id, the username, name, totalStr and times. An
					// item without one of these keys throws, and the catch below then skips the
					// remaining items and the reload.
					GjtcTestContract.addPersonalData(getActivity(), id, GjtcUtils.getPreUser(getActivity()).getUsername(), name, totalStr, times);
				}
			}
			if(GjtcTestContract.findPersonalData(getActivity(), GjtcUtils.getPreUser(getActivity()).getUsername())!= null){
				mList = GjtcTestContract.findPersonalData(getActivity(), GjtcUtils.getPreUser(getActivity()).getUsername());
			}
			initData();
			// After this call mHours holds the locally computed total, or "00:00:00", rather than
			// the server's totalLength.
			initSportView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Re-reads the avatar and, when the database lookup is non-null, reloads mList and rebuilds
	 * the pager and time digits; on first display this repeats the load done in onCreateView. When
	 * the lookup is null, the previous pages stay.
	 */
	@Override
	public void onResume() {
		String headUrl = GjtcUtils.getPreUser(getActivity()).getPicture();
		if ((headUrl == null) || (headUrl.equals(""))
				|| (headUrl.equals("null"))) {
			avatarIv.setImageResource(R.drawable.n_head);
		} else {
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(avatarIv, headUrl);
		}
		if( GjtcTestContract.findPersonalData(getActivity(),GjtcUtils.getPreUser(getActivity()).getUsername() )!= null){
			if( mList.size()>0 ){
				mList.clear();
			}
			mList = GjtcTestContract.findPersonalData(getActivity(),GjtcUtils.getPreUser(getActivity()).getUsername());
			initData();
			if( mSportPagerAdapter != null ){
				// initData has just set a new adapter, so this notifies that fresh adapter.
				mSportPagerAdapter.notifyDataSetChanged();
			}
			initSportView();
		}
		super.onResume();
	}

	/**
	 * Only page selection is acted on; the scroll callbacks are left empty.
	 */
	private class SportViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Moves the highlight: the selected index gets the current dot and every other dot the
		 * plain one. Pages and mImageViews are built in the same loop, so indexes match one to
		 * one.
		 */
		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < mImageViews.length; i++) {
				if (i == index) {
					mImageViews[index]
							.setBackgroundResource(R.drawable.sport_dot_current);
				} else {
					mImageViews[i]
							.setBackgroundResource(R.drawable.sport_dot_not_current);
				}
			}
		}

	}

}
