/*
 * Draws a radar chart: latitudeNum rings of a polygon web, one spoke per axis, and one
 * half-transparent polygon per data series. Each polygon vertex sits at the series value over
 * latitudeNum of the radius. Axis titles come from the first series and are drawn outside the web.
 * A tap released outside the web is turned back into an angle, then into the nearest axis, whose
 * title and type are passed to CompositePjActivity.
 */
package com.sollalia.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gj.test.R;
import com.sollalia.activitys.ui.CompositePjActivity;
import com.sollalia.bean.TitleValueEntity;

import java.util.List;

/**
 * 蜘蛛网图：每项素质一条轴，latitudeNum圈网格，程度越高离中心越远；
 * 点击网外某项的标题进入该项的单项界面
 */
public class SpiderWebChart extends View implements IChart {
	private List<List<TitleValueEntity>> data;
	private int latitudeNum = 5;// 网格圈数，也是程度的最大值
	/**
	 * Must be set to at least 3 before anything is drawn. Every series is read at indexes 0 to
	 * longitudeNum-1.
	 */
	private int longitudeNum;// 轴数
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpiderWebChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<List<TitleValueEntity>> data, Context context, CompositePjActivity activity) {
		this.data = data;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
	}

	private float radius() {
		// 0.32 of the shorter side leaves room for the titles at 1.25 times the radius. For a 500
		// by 400 view, r = 128 and the titles sit 160 px from the centre, inside the 200 px
		// half-height.
		return Math.min(getWidth(), getHeight()) * 0.32f;
	}

	private float x(int axis, float r) {
		return getWidth() / 2f + r * (float) Math.cos(angle(axis));
	}

	private float y(int axis, float r) {
		return getHeight() / 2f + r * (float) Math.sin(angle(axis));
	}

	// 第一条轴朝上，顺时针排列
	private double angle(int axis) {
		// Screen y grows downward, so -pi/2 points up and rising angles go clockwise. With 4 axes,
		// axis 0 points up, axis 1 right, axis 2 down and axis 3 left.
		return -Math.PI / 2 + 2 * Math.PI * axis / longitudeNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fewer than 3 axes cannot close a polygon, so nothing is drawn.
		if (data == null || longitudeNum < 3) {
			return;
		}
		float r = radius();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.spider_stroke_color));
		for (int i = 1; i <= latitudeNum; i++) {
			// Ring i has radius r*i/latitudeNum. With 5 rings and r = 100, the rings are at 20,
			// 40, 60, 80 and 100.
			canvas.drawPath(web(r * i / latitudeNum, null), paint);
		}
		for (int j = 0; j < longitudeNum; j++) {
			canvas.drawLine(getWidth() / 2f, getHeight() / 2f, x(j, r), y(j, r), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.spider_color));
		// The alpha is set after setColor because setColor replaces the alpha as well. It is reset
		// to 255 below so the titles draw opaque.
		paint.setAlpha(128);
		for (List<TitleValueEntity> values : data) {
			canvas.drawPath(web(r, values), paint);
		}
		paint.setAlpha(255);
		paint.setColor(getResources().getColor(R.color.title_color));
		paint.setTextSize(r / 7);
		paint.setTextAlign(Paint.Align.CENTER);
		// All titles come from the first series, so that series must have one entry per axis in
		// the same order as every other series.
		List<TitleValueEntity> titles = data.get(0);
		for (int j = 0; j < titles.size() && j < longitudeNum; j++) {
			// Adding r/20 moves the text baseline down slightly, so the label looks centred on its
			// anchor point rather than sitting above it.
			canvas.drawText(titles.get(j).getTitle(), x(j, r * 1.25f), y(j, r * 1.25f) + r / 20, paint);
		}
	}

	// values为null时画一圈网格，否则画出各项程度围成的区域
	private Path web(float r, List<TitleValueEntity> values) {
		Path path = new Path();
		for (int j = 0; j < longitudeNum; j++) {
			// The value is capped at latitudeNum, so it never leaves the web. With 5 rings, a
			// value of 3 gives 0.6r and a value of 7 gives r.
			float rj = values == null ? r : r * Math.min(values.get(j).getValue(), latitudeNum) / latitudeNum;
			if (j == 0) {
				path.moveTo(x(j, rj), y(j, rj));
			} else {
				path.lineTo(x(j, rj), y(j, rj));
			}
		}
		// Closing the path joins the last axis back to axis 0.
		path.close();
		return path;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data == null || longitudeNum == 0) {
			// Returning false before data and axes are set leaves touches to the parent.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			// 网内的点击不处理，网外按角度找最近的标题
			if (Math.hypot(dx, dy) > radius()) {
				// This undoes angle(): adding pi/2 makes straight up 0, and dividing by 2pi and
				// multiplying by the axis count gives an axis index. With 4 axes, a tap to the
				// right has atan2 = 0, so turn = 1.
				double turn = (Math.atan2(dy, dx) + Math.PI / 2) / (2 * Math.PI) * longitudeNum;
				// atan2 can give values below -pi/2, so adding longitudeNum makes turn positive
				// before the modulo. The last modulo folds a round-up to longitudeNum back to 0.
				// For example, turn -1 gives axis 3, and turn 3.6 rounds to 4, which becomes 0.
				int axis = (int) Math.round((turn + longitudeNum) % longitudeNum) % longitudeNum;
				TitleValueEntity entity = data.get(0).get(axis);
				CompositePjActivity.setOnSingleClick(entity.getTitle(), entity.getType());
			}
		}
		// Every event is consumed once data is set, because a view that declines ACTION_DOWN does
		// not receive the later ACTION_UP.
		return true;
	}
}
