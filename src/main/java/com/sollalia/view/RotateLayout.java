/*
 * Frame that stays hidden until start shows it and spins it endlessly about its centre, one turn
 * every 800ms; stop clears the animation and hides it again.
 */
package com.sollalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * 下拉刷新时旋转的圈
 */
public class RotateLayout extends FrameLayout {

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	/** 开始旋转 */
	public void start() {
		setVisibility(View.VISIBLE);
		// Pivot at half width and half height, so it turns in place; the linear interpolator keeps
		// the speed even across repeats.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(800);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	/** 停止旋转 */
	public void stop() {
		clearAnimation();
		setVisibility(View.GONE);
	}
}
