/*
 * Forwards the network check to GjtcUtils.isNetworkAvailable.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;

import com.sollalia.utils.GjtcUtils;

public class CommonUtils {

	/**
	 * 网络是否连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		return GjtcUtils.isNetworkAvailable(context);
	}
}
