/*
 * Shows two fragment pages, MyInvitationFragment and MysignFragment, in a ViewPager, with a
 * clickable text header above each. initView wires each header to a page index, and initData
 * builds the fragment list in the same order, so index 0 is the invitation page and index 1 is the
 * sign page. MyOnPageChangeListener recolours both headers whenever a page is selected, so the
 * current page's header stands out. The static instance field lets other classes reach the most
 * recently created activity.
 */
package com.sollalia.activitys.personal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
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
 * 我的活动
 */
public class FriendatActivity extends FragmentActivity {

	private final static String TAG = "FriendatActivity";

	private static final boolean DEBUG = false;

	/**
	 * Set in onCreate to the newest instance so other classes can reach it.
	 */
	public static FriendatActivity instance = null;

	private Context mContext;

	private FragmentTabHost mTabHost;

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList; // Fragment列表

	private TextView invitationTv;
	private TextView signTv;

	private TextView titleTv;

	MyInvitationFragment invitationFragment;
	MysignFragment signFragment;

	Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_activity);
		mContext = this;
		resources = getResources();
		instance = this;
		
		GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.title_color)); //设置状态栏着色
		
		initView();
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.view_pager);

		invitationTv = (TextView) findViewById(R.id.tv_invitation);
		signTv = (TextView) findViewById(R.id.tv_sign);
		titleTv = (TextView) findViewById(R.id.tv_title);

		// These indices must match the order the fragments are added in initData: 0 for
		// invitation, 1 for sign.
		invitationTv.setOnClickListener(new MyOnClickListener(0));
		signTv.setOnClickListener(new MyOnClickListener(1));

		titleTv.setText(mContext.getResources().getString(
				R.string.friend_activities));

		initData();
	}

	private void initData() {
		fragmentsList = new ArrayList<Fragment>();

		invitationFragment = new MyInvitationFragment();
		signFragment = new MysignFragment();

		fragmentsList.add(invitationFragment);
		fragmentsList.add(signFragment);

		// The adapter serves fragmentsList by position, so the list order defines the page order.
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {

		/**
		 * Page position this header switches to.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page also fires onPageSelected, which updates the header colours.
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			// The selected header gets area_color and the other gets area_tv_color; positions
			// other than 0 and 1 leave the colours unchanged.
			switch (arg0) {
			case 0:
				invitationTv.setTextColor(resources
						.getColor(R.color.area_color));
				signTv.setTextColor(resources.getColor(R.color.area_tv_color));

				break;

			case 1:
				invitationTv.setTextColor(resources
						.getColor(R.color.area_tv_color));
				signTv.setTextColor(resources.getColor(R.color.area_color));

				break;

			}
		}

	}

	public void onBack(View view) {
		finish();
	}
}
