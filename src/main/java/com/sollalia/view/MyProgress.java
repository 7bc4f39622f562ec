/*
 * Horizontal progress bar that paints its current value as text, ending just left of the filled
 * part's edge.
 */
package com.sollalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 成绩条：进度条上写出分数
 */
public class MyProgress extends ProgressBar {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// 12sp, scaled by the user's font size setting.
		mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = String.valueOf(getProgress());
		// Right edge of the fill minus the text width and a 4px gap; max(…,1) avoids dividing by
		// zero when max is 0. E.g. width 200, progress 50 of 100 gives 100 minus text width minus
		// 4.
		float x = getWidth() * getProgress() / Math.max(getMax(), 1) - mPaint.measureText(text) - 4;
		// Clamped to 4px so small values stay readable; the y value centres the glyphs vertically.
		canvas.drawText(text, Math.max(x, 4), (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
	}
}
