/*
 * Custom view with only the constructor used when it is inflated from layout XML, so it draws
 * nothing beyond what the base View draws.
 */
package com.sollalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 柱状图（成绩详情里声明，尚未使用）
 */
public class BarChartView extends View {

	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
