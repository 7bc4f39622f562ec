package com.sollalia.view;

import android.app.Dialog;
import android.content.Context;

import com.sollalia.utils.GjtcUtils;

/**
 * 加载中对话框
 */
public class CustomDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		return GjtcUtils.createLoadingDialog(context, msg, false);
	}
}
