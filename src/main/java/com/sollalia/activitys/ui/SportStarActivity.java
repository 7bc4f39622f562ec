/*
 * Shows a paged walk-through of the exercise plans passed in the launching intent's "data" extra,
 * one SportFragment per plan in a ViewPager. initView builds the fragment list once and hands it
 * to the inner adapter. Each page change then redraws a row of dot indicators into a fresh bitmap,
 * sets the title to that plan's type name and shows the skip text only on the last page. The skip
 * handler opens TrimActivity.
 */
package com.sollalia.activitys.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.sport.ui.SportFragment;
import com.sollalia.activitys.sport.ui.TrimActivity;
import com.sollalia.bean.PlanInfo;
import com.sollalia.bean.RecordInfo;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SportStarActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private static final int ALL_PLAN_QUERY_TOKEN = 0;
	private static final boolean DEBUG = false;
	private TextView skipTv,textView;
	private ImageView img;
	/**
	 * Spacing and diameter read by reDrawFlag; setCurrentDot overwrites them with 8 and 16 before
	 * every draw, so the initial 5s never reach the canvas.
	 */
	private int flag_interPadding = 5;
	private int flag_circleDiameter = 5;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private String username;
	private List<RecordInfo> recordList = new ArrayList<RecordInfo>();
	private static final String TAG = "SportStarActivity";
	private Context context;
	private List<PlanInfo> perList = new ArrayList<PlanInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sportstar_activity);
		context = this;
		GjtcUtils.setStatusBar(this, context.getResources().getColor(R.color.title_color));
		// Unchecked cast: the extra must hold a list of PlanInfo, and its size fixes the number of
		// pages and dots.
		perList  = (List<PlanInfo>) getIntent().getSerializableExtra("data");
		initView();
	}

	private void initView() {
		skipTv = (TextView) findViewById(R.id.tv_skip);
		textView = (TextView) findViewById(R.id.tv_title);
		img = (ImageView) findViewById(R.id.draw_image);
		viewPager = (ViewPager) findViewById(R.id.sportstar_viewpager);
		fragments = new ArrayList<Fragment>();
		viewPager.setOffscreenPageLimit(1);
		for (int i = 0; i < perList.size(); i++) {
			fragments.add(SportFragment.newInstance(i,perList.get(i)));
		}
		// With an empty plan list the title keeps whatever the layout gave it.
		if (perList.size() > 0) {
			textView.setText(perList.get(0).getTypeName());
		}
		
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// Draws the first dot row with page 0 highlighted; later redraws come from onPageSelected.
		setCurrentDot(0);
	}
	private void setCurrentDot(int position) {
		int circleRadius = 8;
		flag_interPadding = circleRadius;
		flag_circleDiameter = 16;
		int number = fragments.size();
		// Width of n dots plus n-1 gaps; for 3 plans this is 16*3 + 8*2 = 64 px wide and 16 px
		// high.
		int width = flag_circleDiameter * number + flag_interPadding * (number - 1);
		// an empty plan has no dots: no bitmap, which reDrawFlag skips
		Bitmap flag_bitmap = number > 0 ? Bitmap.createBitmap(width, flag_circleDiameter, Bitmap.Config.ARGB_4444) : null;
		reDrawFlag(position,number,circleRadius, flag_bitmap, img);
	}

	/*******************************************************************************
 	* 绘制页面下方的指示点
 	* 
 	* @param position
 	* @param numberOfCircle
 	* @param circleRadius
 	* @param flag_bitmap
 	* @param imageView
 	*/
	public void reDrawFlag(int position, int numberOfCircle, int circleRadius, Bitmap flag_bitmap, ImageView imageView) {
		if (flag_bitmap != null) {

			// Centre-to-centre step between dots; with diameter 16 and gap 8, three dots are
			// centred at x = 8, 32 and 56.
			int eachDistance = flag_circleDiameter + flag_interPadding;

			Canvas canvas = new Canvas(flag_bitmap);
			Paint paint = new Paint();
			// Clears the canvas to full transparency before the dots are painted.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			paint.setAntiAlias(true);
			for (int i = 0; i < numberOfCircle; i++) {
				paint.setColor(getResources().getColor(R.color.item_color));
				paint.setAlpha(50);
				canvas.drawCircle(eachDistance * i + circleRadius, circleRadius, circleRadius, paint);
				// The current dot is painted a second time at alpha 100 over its alpha-50 base, so
				// it shows darker than the others.
				if (i == position) {
					paint.setColor(getResources().getColor(R.color.item_color));
					paint.setAlpha(100);
					canvas.drawCircle(eachDistance * i + circleRadius, circleRadius, circleRadius, paint);
				}
			}

			imageView.setImageBitmap(flag_bitmap);
		}
	}
	class FragmentAdapter extends FragmentPagerAdapter {
		
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			// Reports 0 until initView has built the list.
			return fragments != null ? fragments.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
		if (perList.size() > 0) {
			// position indexes perList directly, because fragments were built one-to-one from it
			// in the same order.
			textView.setText(perList.get(position).getTypeName());
			// The skip text shows only on the last plan, for example page index 2 of 3.
			if (position != perList.size()-1) {
				skipTv.setVisibility(View.GONE);
			} else {
				skipTv.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onBack(View view) {
		finish();
	}

	public void onSkip(View view){
		starTrimActivity();
	}
	private void starTrimActivity(){
		// If TrimActivity fails to start, the error is printed and the user stays on this screen.
		try {
			Intent intent = new Intent(this, TrimActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
