/*
 * Builds a full-width popup of three option buttons and sends every button click to the caller's
 * listener, which decides which option was picked. The constructor sets size, focus, animation and
 * a translucent background but does not show the window, so the caller must still show it. A touch
 * listener on the root view dismisses the popup when a touch ends above the options panel.
 */
package com.sollalia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.gj.test.R;

/**
 * 
 * Activity 中的弹出选择框
 *
 */
public class MyPopupWindows extends PopupWindow {
	private View mMenuView;
	private Button bt1, bt2, bt3;

	@SuppressWarnings("deprecation")
	public MyPopupWindows(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.item_popupwindows, null);
		bt1 = (Button) mMenuView.findViewById(R.id.btn_one);
		bt2 = (Button) mMenuView.findViewById(R.id.btn_two);
		bt3 = (Button) mMenuView.findViewById(R.id.btn_three);
		bt1.setText(context.getResources().getString(R.string.unlimited));
		bt2.setText(context.getResources().getString(R.string.man));
		bt3.setText(context.getResources().getString(R.string.woman));
		// 设置按钮监听
		bt1.setOnClickListener(itemsOnClick);
		bt2.setOnClickListener(itemsOnClick);
		bt3.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// An ARGB colour of partly transparent black, drawn behind the panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are measured from the top of mMenuView: if ll_popup starts at 800
				// px, lifting a finger at y 300 dismisses the popup, while lifting it at y 900
				// does not.
				int height = mMenuView.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including down and move
				// events.
				return true;
			}
		});

	}
}
