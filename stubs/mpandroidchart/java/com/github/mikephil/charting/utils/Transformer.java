// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
package com.github.mikephil.charting.utils;

/** Maps chart values into the content rectangle of a ViewPortHandler. */
public class Transformer {

    protected ViewPortHandler mViewPortHandler;
    private float mXChartMin, mDeltaX = 1f, mYChartMin, mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXChartMin = xChartMin;
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mYChartMin = yChartMin;
    }

    /** Converts the pairs (x, y) in pts from values to pixels, in place. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler h = mViewPortHandler;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = h.contentLeft() + (pts[i] - mXChartMin) / mDeltaX * (h.contentRight() - h.contentLeft());
            pts[i + 1] = h.contentBottom() - (pts[i + 1] - mYChartMin) / mDeltaY * (h.contentBottom() - h.contentTop());
        }
    }
}
