/*
 * Dialog with no title bar whose layout shows one given text; the static helper hands
 * loading-dialog creation to a shared utility.
 */
package com.sollalia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;

/**
 * 加载中对话框；显示一段文字的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, String text) {
		super(context);
		// Has to run before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog);
		((TextView) findViewById(R.id.tv_text)).setText(text);
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		return GjtcUtils.createLoadingDialog(context, msg, false);
	}
}
