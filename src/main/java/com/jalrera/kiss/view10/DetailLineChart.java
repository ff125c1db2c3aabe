package com.jalrera.kiss.view10;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Line chart of the user report (User_Report_All), inflated from its layout.
 */
public class DetailLineChart extends LineChart {

	public DetailLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailLineChart(Context context) {
		super(context);
	}

	public DetailLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
