/*
 * Shows one activity record as four swipeable pages (details, comments, members, group) in a
 * ViewPager, using the record id, group id and creator id taken from the launching intent. Each
 * page fragment receives those values through its arguments, and the intent's type extra picks the
 * page shown first. Tapping one of the four header labels jumps to its page through
 * MyOnClickListener, and MyOnPageChangeListener recolours the labels so only the selected page's
 * label uses the highlight colour.
 */
package com.sollalia.activitys.ifriend;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.adapter.MyFragmentPagerAdapter;
import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;

public class DetailsActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "DetailsActivity"; 
	private Context mContext;
	private ViewPager mPager;// 页卡内容
	/**
	 * Page order is fixed by the add calls in initData: index 0 details, 1 comments, 2 members, 3
	 * group.
	 */
	private ArrayList<Fragment> fragmentsList;// Tab页面列表
	/**
	 * Header labels map to pages by index: myTv 0, topTv 1, nearbyTv 2, groupTv 3.
	 */
	private TextView myTv, topTv,nearbyTv, groupTv;// 页卡标头
	private int currIndex = 0;// 当前页卡编号
	private int id;
	private String groupId;
	private TextView titleTv;
	private InviteCommentFragment commentFm;
	private DetailsFragment detailsFm;
	private GroupFragment groupFm;
	private MembersFragment memberFm;
	/**
	 * type only chooses the start page; createBy is read from the intent and handed on to every
	 * page fragment.
	 */
	private int type,createBy;
	Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(this).inflate(R.layout.details_activity, null);
		setContentView(v);
		mContext = this;
		resources = getResources();
		GjtcUtils.setStatusBar(DetailsActivity.this,
				mContext.getResources().getColor(R.color.title_color));
		initView(v);
		initData();
	}
	/**
	 * Missing int extras read as 0 and a missing groupId is null; these values are copied into the
	 * fragment arguments by initData.
	 */
	private void initView(View view) {
		Intent intent = getIntent();
		id = intent.getIntExtra("id",0);
		groupId = intent.getStringExtra("groupId");
		type = intent.getIntExtra("type",0);
		createBy = intent.getIntExtra("createBy", 0);
		mPager = (ViewPager) view.findViewById(R.id.view_pager);
		myTv = (TextView)view.findViewById(R.id.tv_my_circle);
		topTv = (TextView)view.findViewById(R.id.tv_top_circle);
		nearbyTv = (TextView)view.findViewById(R.id.tv_nearby_circle);
		groupTv = (TextView)view.findViewById(R.id.tv_group);
		titleTv = (TextView)view.findViewById(R.id.tv_title);
		titleTv.setText(mContext.getResources().getString(R.string.invite_details));
		// Each listener's index must match the page order in fragmentsList, otherwise a label
		// opens the wrong page.
		myTv.setOnClickListener(new MyOnClickListener(0));
		topTv.setOnClickListener(new MyOnClickListener(1));
		nearbyTv.setOnClickListener(new MyOnClickListener(2));
		groupTv.setOnClickListener(new MyOnClickListener(3));
		initData();
	}
	
	private void initData() {
		fragmentsList = new ArrayList<Fragment>();
		commentFm = new InviteCommentFragment();
		groupFm = new GroupFragment();
		memberFm = new MembersFragment();
		detailsFm = new DetailsFragment();
		// A single Bundle carrying id, groupId and createBy is given to all four fragments.
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putString("groupId", groupId);
		bundle.putInt("createBy", createBy);
		detailsFm.setArguments(bundle);
		commentFm.setArguments(bundle);
		memberFm.setArguments(bundle);
		groupFm.setArguments(bundle);
		fragmentsList.add(detailsFm);
		fragmentsList.add(commentFm);
		fragmentsList.add(memberFm);
		fragmentsList.add(groupFm);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
		fragmentsList));
		// type 1 opens page 0, 2 opens page 1, 3 opens page 2, and any other value (including the
		// default 0) opens page 0; no type value starts on the group page.
		if(type ==1)
			mPager.setCurrentItem(0);
		else if(type==2)
			mPager.setCurrentItem(1);
		else if(type==3)
			mPager.setCurrentItem(2);
		else
			mPager.setCurrentItem(0);
		// The listener is attached after the start page is set, so that first selection does not
		// pass through onPageSelected and does not recolour the headers.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	
	
	/**
	 * 返回
	 * @param view
	 */
	public void onBack(View view){
		finish();
	}
	
	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			// In each case three labels get area_tv_color and the label for the selected index
			// gets area_color; an index outside 0 to 3 leaves the colours unchanged.
			switch (arg0) {
			case 0:
				groupTv.setTextColor(resources.getColor(R.color.area_tv_color));
				topTv.setTextColor(resources.getColor(R.color.area_tv_color));
				nearbyTv.setTextColor(resources.getColor(R.color.area_tv_color));
				myTv.setTextColor(resources.getColor(R.color.area_color));
				break;
			case 1:
				groupTv.setTextColor(resources.getColor(R.color.area_tv_color));
				myTv.setTextColor(resources.getColor(R.color.area_tv_color));
				nearbyTv.setTextColor(resources.getColor(R.color.area_tv_color));
				topTv.setTextColor(resources.getColor(R.color.area_color));
				break;
			case 2:
				groupTv.setTextColor(resources.getColor(R.color.area_tv_color));
				myTv.setTextColor(resources.getColor(R.color.area_tv_color));
				topTv.setTextColor(resources.getColor(R.color.area_tv_color));
				nearbyTv.setTextColor(resources.getColor(R.color.area_color));
				break;
			case 3:
				nearbyTv.setTextColor(resources.getColor(R.color.area_tv_color));
				myTv.setTextColor(resources.getColor(R.color.area_tv_color));
				topTv.setTextColor(resources.getColor(R.color.area_tv_color));
				groupTv.setTextColor(resources.getColor(R.color.area_color));
				break;
			}
			currIndex = arg0;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
