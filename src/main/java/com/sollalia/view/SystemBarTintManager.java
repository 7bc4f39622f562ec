/*
 * Colours the activity window's status and navigation bars. The status colour is applied only
 * after tinting is enabled, and the navigation colour is set from a resource at once.
 */
package com.sollalia.view;

import android.app.Activity;
import android.view.Window;

/**
 * 状态栏和导航栏着色
 */
public class SystemBarTintManager {

	private Window window;
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
	}

	public void setNavigationBarTintResource(int res) {
		window.setNavigationBarColor(window.getContext().getResources().getColor(res));
	}

	public void setTintColor(int color) {
		if (statusBarTintEnabled) {
			window.setStatusBarColor(color);
		}
	}
}
