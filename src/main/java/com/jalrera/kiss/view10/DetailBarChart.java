/*
 * Extends the MPAndroidChart bar chart to shade three horizontal bands behind the bars, split at
 * the left axis's two limit lines. Colors come from the three setters, each applied at low
 * opacity.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;

import java.util.List;

public class DetailBarChart extends BarChart {

	public DetailBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailBarChart(Context context) {
		super(context);
	}

	public DetailBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected Paint mYAxisHighZonePaint, mYAxisSafeZonePaint,
			mYAxisLowZonePaint;
	/**
	 * Holds two (x, y) points. Only the y slots receive limit values, and the x slots are never
	 * read back.
	 */
	float[] pts = new float[4];

	@Override
	protected void init() {
		super.init();

		mYAxisSafeZonePaint = new Paint();
		mYAxisHighZonePaint = new Paint();
		mYAxisLowZonePaint = new Paint();

		// 0x000000 has zero alpha, so each band stays invisible until its setter is called.
		mYAxisSafeZonePaint.setColor(0x000000);
		mYAxisHighZonePaint.setColor(0x000000);
		mYAxisLowZonePaint.setColor(0x000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw these under bars & data sets
		List<LimitLine> lla = mAxisLeft.getLimitLines();
		// Nothing, not even the bars from super.onDraw, is drawn unless the left axis has exactly
		// two limit lines. High shading lies above the second line and low shading below the
		// first.
		if (lla != null && lla.size() == 2) {
			pts[1] = lla.get(0).getLimit();
			pts[3] = lla.get(1).getLimit();

			// Converts the values in place, so pts[1] and pts[3] become screen y positions.
			mLeftAxisTransformer.pointValuesToPixel(pts);

			// High
			canvas.drawRect(mViewPortHandler.contentLeft(),
					mViewPortHandler.contentTop(),
					mViewPortHandler.contentRight(), pts[3], mYAxisHighZonePaint);

			// Safe
			canvas.drawRect(mViewPortHandler.contentLeft(), pts[3],
					mViewPortHandler.contentRight(), pts[1],
					mYAxisSafeZonePaint);

			// Low
			canvas.drawRect(mViewPortHandler.contentLeft(), pts[1],
					mViewPortHandler.contentRight(),
					mViewPortHandler.contentBottom(), mYAxisLowZonePaint);

			super.onDraw(canvas);
		}
	}

	public void setSafeZoneColor(int color) {
		mYAxisSafeZonePaint.setColor(color);
		// setColor replaces the whole ARGB value including alpha, so alpha must be set afterwards.
		// 90 of 255 keeps the band translucent.
		mYAxisSafeZonePaint.setAlpha(90);
	}

	public void setHighZoneColor(int color) {
		mYAxisHighZonePaint.setColor(color);
		mYAxisHighZonePaint.setAlpha(90);
	}

	public void setLowZoneColor(int color) {
		mYAxisLowZonePaint.setColor(color);
		mYAxisLowZonePaint.setAlpha(90);
	}
}
