// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
// Written from the app's calls: only the members the app uses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Draws each entry as a bar from 0 to its y value, bar width wide and centred on its x value. */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Widens the x range by half a bar on each side, so the outer bars are whole. */
    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        if (mData == null)
            return;
        float half = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        float[] pts = new float[4];
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                pts[0] = e.getX() - half;
                pts[1] = e.getY();
                pts[2] = e.getX() + half;
                pts[3] = 0f;
                mLeftAxisTransformer.pointValuesToPixel(pts);
                mRenderPaint.setColor(set.getColor());
                canvas.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), mRenderPaint);
                if (set.isDrawValuesEnabled())
                    drawValue(canvas, e.getY(), (pts[0] + pts[2]) / 2, Math.min(pts[1], pts[3]));
            }
        }
    }
}
