/*
 * Feeds a ViewPager from a caller-supplied list of ready-made views. Each position maps to the
 * view at that index, which is attached to the container when the pager asks for it and detached
 * when the pager drops it.
 */
package com.sollalia.activitys.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 我的页面：各项运动统计的翻页
 */
public class MySelfSportPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public MySelfSportPagerAdapter(Context context, List<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mListViews.get(position));
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
