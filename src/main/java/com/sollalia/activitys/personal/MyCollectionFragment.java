/*
 * Shows the user's collections as three swipeable pages (projects, venues, training) in a
 * ViewPager, with a tab label for each. Tapping a label moves the pager to a fixed index through
 * MyOnClickListener. Any page change, from a tap or a swipe, reaches MyOnPageChangeListener, which
 * colours the selected label with area_color and the other two with area_tv_color. The page order
 * in fragmentsList must match the label indexes 0, 1 and 2.
 */
package com.sollalia.activitys.personal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.MyFragmentPagerAdapter;
import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;

/**
 * 收藏列表
 * 
 */
public class MyCollectionFragment extends FragmentActivity implements OnClickListener {

	private static final String TAG = "MyCollectionFragment";
	private static final boolean DEBUG = false;
	private Context mContext;
	private ViewPager mPager;
	/**
	 * Order is project, venue, train, which matches the indexes given to the labels and the cases
	 * in onPageSelected.
	 */
	private ArrayList<Fragment> fragmentsList;
	private TextView proTv, venueTv, trainTv, titleTv;
	Resources resources;
	MyProJectFragment proFragment;
	MyVenueFragment venueFragment;
	MyTrainFragment trainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection_fragment);
		mContext = this;
		resources = getResources();
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color));
		initView();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		proTv = (TextView) findViewById(R.id.tv_project_name);
		venueTv = (TextView) findViewById(R.id.tv_venue_name);
		trainTv = (TextView) findViewById(R.id.tv_train_name);
		mPager = (ViewPager) findViewById(R.id.view_pager);

		// Index 0 is projects, 1 venues and 2 training.
		proTv.setOnClickListener(new MyOnClickListener(0));
		venueTv.setOnClickListener(new MyOnClickListener(1));
		trainTv.setOnClickListener(new MyOnClickListener(2));
		titleTv.setText(mContext.getResources().getString(R.string.my_collection));
		initData();
	}

	private void initData() {
		fragmentsList = new ArrayList<Fragment>();
		proFragment = new MyProJectFragment();
		venueFragment = new MyVenueFragment();
		trainFragment = new MyTrainFragment();

		fragmentsList.add(proFragment);
		fragmentsList.add(venueFragment);
		fragmentsList.add(trainFragment);

		// ViewPager does not call onPageSelected for the first page it shows, so the label colours
		// at start come from the layout.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// 设置ViewPager的切换事件
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 监听事件响应
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Holds the page index fixed at construction; each click jumps the pager there and so triggers
	 * onPageSelected.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 滑屏监听器
	 * 
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only positions 0 to 2 exist; any other value leaves the colours unchanged.
			switch (position) {
			case 0:
				proTv.setTextColor(resources.getColor(R.color.area_color));
				venueTv.setTextColor(resources.getColor(R.color.area_tv_color));
				trainTv.setTextColor(resources.getColor(R.color.area_tv_color));
				break;
			case 1:
				proTv.setTextColor(resources.getColor(R.color.area_tv_color));
				trainTv.setTextColor(resources.getColor(R.color.area_tv_color));
				venueTv.setTextColor(resources.getColor(R.color.area_color));
				break;
			case 2:
				proTv.setTextColor(resources.getColor(R.color.area_tv_color));
				venueTv.setTextColor(resources.getColor(R.color.area_tv_color));
				trainTv.setTextColor(resources.getColor(R.color.area_color));
				break;

			}

		}
	}

}
