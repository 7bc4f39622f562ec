/*
 * Base for fragments that defer loading until the page becomes visible.
 */
package com.sollalia.controller;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：页面对用户可见时才调用lazyLoad
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;// 是否对用户可见

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The flag is stored before lazyLoad runs, so subclasses can read it from inside lazyLoad.
		isVisible = isVisibleToUser;
		if (isVisible) {
			// This runs on every switch to visible, not just the first one, so a subclass that
			// must load only once has to guard against reloading.
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
