/*
 * Hosts three circle feeds, namely the user's own, top and nearby, as ViewPager pages under a row
 * of tab labels. onCreate publishes itself through the static instance so other screens can finish
 * it, then wires the labels and builds the pages. Tapping a label moves the pager, and each page
 * change recolours the labels. The camera icon opens SendCircleActivity for a result, and a result
 * code of 200 makes the own-circle page reload.
 */
package com.sollalia.activitys.circle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.MyFragmentPagerAdapter;
import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;

public class CircleFragment extends FragmentActivity implements View.OnClickListener{
	
	private static final String TAG = CircleFragment.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	Resources resources;
	private ImageView cameraIv;
	private ViewPager mPager;	
	private TextView myTv,topTv,nearbyTv;
	private ArrayList<Fragment> fragmentsList;
    private MyCircleFragment mycircleFm;
    private TopCircleFragment topcircleFm;
    private NearbyCircleFragment nearbycircleFm;
    /**
     * Points at the most recently created instance; CircleDetailActivity finishes it when a 401
     * forces a new login.
     */
    public static CircleFragment instance = null;
    /**
     * Records the page index from the latest page change.
     */
    private int currIndex = 0;
    private Context mContext;
    private MyFragmentPagerAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.circle_fragment);
    	GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
    	resources = getResources();
    	instance = this;
    	mContext = this;
    	initView();
    	initData();
    	
    }	
    
    //初始化控件
   private void initView(){
	   cameraIv = (ImageView)findViewById(R.id.iv_camera);
	   mPager = (ViewPager)findViewById(R.id.view_pager);//初始化viewpager
       myTv = (TextView)findViewById(R.id.tv_my_circle);//初始化我的动态对象
       topTv = (TextView)findViewById(R.id.tv_top_circle);//初始化热门对象
       nearbyTv = (TextView)findViewById(R.id.tv_nearby_circle);//初始化附近的对象
       cameraIv.setOnClickListener(this);
   	myTv.setOnClickListener(new MyOnClickListener(0));
   	topTv.setOnClickListener(new MyOnClickListener(1));
   	nearbyTv.setOnClickListener(new MyOnClickListener(2));
   	initData();
   	
   }
   //初始化数据源
    private void initData(){
    	// The page order here defines the tab indices: 0 is my circle, 1 is top, 2 is nearby.
    	// MyOnClickListener and onPageSelected switch on those same numbers.
    	fragmentsList = new ArrayList<Fragment>();		

    	mycircleFm = new MyCircleFragment();
    	topcircleFm = new TopCircleFragment();
    	nearbycircleFm = new NearbyCircleFragment();
    	Bundle bundle = new Bundle();
    	// Missing coordinates default to 0 and are handed to the nearby page as fragment
    	// arguments.
    	bundle.putDouble("latitude", getIntent().getDoubleExtra("latitude", 0));
    	bundle.putDouble("longitude", getIntent().getDoubleExtra("longitude", 0));
    	nearbycircleFm.setArguments(bundle);
    	fragmentsList.add(mycircleFm);
    	fragmentsList.add(topcircleFm);
    	fragmentsList.add(nearbycircleFm);
       

      adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
      mPager.setAdapter(adapter);
      mPager.setCurrentItem(0);
      mPager.setOnPageChangeListener(new MyOnPageChangeListener());
   }
   
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_camera:
			starSendCircleActivity();			
			break;

		default:
			break;
		}
	}
   
    /** 去发布朋友圈 **/
    private void  starSendCircleActivity(){
    	try {
    		Intent intent = new Intent(this,SendCircleActivity.class);
        	// Request code 1; onActivityResult does not check it and looks only at the result
        	// code.
        	startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    public void onBack(View view){
    	finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	// Requires result code 200 rather than RESULT_OK. The adapter check ensures the pages were
    	// built, and only the own-circle page is reloaded.
    	if(resultCode == 200 && adapter != null){
			mycircleFm.setData(this);
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
    //定义一个ViewPager页面切换的监听器
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {           
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected tab's label gets area_color and the other two get area_tv_color.
			// Indices outside 0 to 2 leave the colours unchanged.
			switch (arg0) {
			case 0:
				topTv.setTextColor(resources.getColor(R.color.area_tv_color));
				nearbyTv.setTextColor(resources.getColor(R.color.area_tv_color));
				myTv.setTextColor(resources.getColor(R.color.area_color));
				break;
				
			case 1:
				myTv.setTextColor(resources.getColor(R.color.area_tv_color));				
				nearbyTv.setTextColor(resources.getColor(R.color.area_tv_color));
				topTv.setTextColor(resources.getColor(R.color.area_color));
				break;
				
			case 2:
				myTv.setTextColor(resources.getColor(R.color.area_tv_color));
				topTv.setTextColor(resources.getColor(R.color.area_tv_color));
				nearbyTv.setTextColor(resources.getColor(R.color.area_color));
				break;

			default:
				break;
			}
			
			currIndex = arg0;
		}
		
	}
	
	 //定义三个按钮的点击监听器
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this label selects, fixed when the listener is created in initView.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);			
		}

	};

}
