/*
 * Shows three swipeable ranking pages (class, school and city fragments) in a ViewPager, with
 * three text tabs that switch pages and are recolored to mark the selected one. onCreate inflates
 * the layout, then initView binds the tabs and calls initData, which builds the fragments and
 * attaches the pager adapter. All three fragments get the same Bundle carrying the caller's "name"
 * extra, and the caller's "type" extra picks the starting page. Index order 0 class, 1 school, 2
 * city is shared by the tab listeners, the fragment list and onPageSelected, so it must change in
 * all three places together.
 */
package com.sollalia.activitys.rank.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.MyFragmentPagerAdapter;
import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;

/**
 * 
 * <p> 排行榜详情 </p>
 */
public class RankDetailActivity extends FragmentActivity {
	
	private static final String url = "http://203.0.113.10:8080/growthPlan-web/rank/total";
	
	private static final boolean DEBUG =false;
	private static final String TAG = "RankDetailActivity";
	
	
	private TextView titleTv;//标题
	private TextView cityTv;//市
	private TextView schoolTv; // 校栏
	private TextView classTv; // 班级栏
	private FragmentTabHost mTabHost;
	private Handler handler;
	private Context mContext;
	private PowerManager.WakeLock wl;
	private View indicator = null;
	
	Resources resources;
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentsList;
	ClassFragment classFragment;
	SchoolFragment schoolFragment;
	CityFragment cityFragment;
	private String cityName;
	private String schoolName;
	private String className;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_detail_activity);
		mContext=this;
		// resources must be set before any page is selected, because onPageSelected reads it to
		// recolor the tabs.
		resources = getResources();
		initView();
        GjtcUtils.setStatusBar(this, mContext.getResources()
    			.getColor(R.color.title_color));
	}

	/**
	 * 初始化页面控件
	 */
	private void initView(){
		titleTv = (TextView)findViewById(R.id.tv_title);
		cityTv = (TextView) findViewById(R.id.tv_city);
		schoolTv = (TextView) findViewById(R.id.tv_school);
		classTv = (TextView) findViewById(R.id.tv_class);
		mPager = (ViewPager)findViewById(R.id.view_pager);
		// Tab indices must match the order fragments are added in initData: 0 class, 1 school, 2
		// city.
		classTv.setOnClickListener(new MyOnClickListener(0));
		schoolTv.setOnClickListener(new MyOnClickListener(1));
		cityTv.setOnClickListener(new MyOnClickListener(2));
		titleTv.setText(mContext.getResources().getString(R.string.rank));
		initData();
	}
	
	/**
	 * 初始化viewpager
	 */
	private void initData(){
		fragmentsList = new ArrayList<Fragment>();
		classFragment = new ClassFragment();
		schoolFragment = new SchoolFragment();
		cityFragment = new CityFragment();
		Intent intent = getIntent();
		// One Bundle is shared by all three fragments; getStringExtra gives null when the caller
		// sent no "name".
		Bundle bundle = new Bundle();
		bundle.putString("name", intent.getStringExtra("name"));
		classFragment.setArguments(bundle);
		schoolFragment.setArguments(bundle);
		cityFragment.setArguments(bundle);
		fragmentsList.add(classFragment);
		fragmentsList.add(schoolFragment);
		fragmentsList.add(cityFragment);
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// The listener is registered before setCurrentItem, so a move from page 0 to the requested
		// page can reach onPageSelected.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A missing "type" gives page 0, the class list; RankOverallActivity sends 2 for city, 1
		// for school and 0 for class or the details button.
		mPager.setCurrentItem(intent.getIntExtra("type", 0));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
	}

	public void onBack(View view){
		finish();
	}
	
	/**
	 * Each tab keeps a fixed page index and moves the pager there; the pager's page-change
	 * callback then recolors the tabs.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		
		public MyOnClickListener(int pageIndex){
			index = pageIndex;
		}
		
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// The selected tab gets area_color and the other two get area_tv_color; any position
			// outside 0 to 2 leaves the colors as they were.
			switch (position) {
			case 0:
				classTv.setTextColor(resources.getColor(R.color.area_color));
				schoolTv.setTextColor(resources.getColor(R.color.area_tv_color));
				cityTv.setTextColor(resources.getColor(R.color.area_tv_color));
				break;
			case 1:
				classTv.setTextColor(resources.getColor(R.color.area_tv_color));
				cityTv.setTextColor(resources.getColor(R.color.area_tv_color));
				schoolTv.setTextColor(resources.getColor(R.color.area_color));
				break;
			case 2:
				classTv.setTextColor(resources.getColor(R.color.area_tv_color));
				schoolTv.setTextColor(resources.getColor(R.color.area_tv_color));
				cityTv.setTextColor(resources.getColor(R.color.area_color));
				break;
			default:break;
			}
		}
		
	}
}
