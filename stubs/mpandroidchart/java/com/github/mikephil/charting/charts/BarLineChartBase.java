// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view that draws one dot per entry. Before onDraw, the content rectangle (the view less
 * its padding) and the left-axis transformer are set from the axis ranges, so subclasses can map
 * values to pixels. No axes, labels, gestures or animation.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    protected T mData;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Description mDescription;
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mLeftAxisTransformer;
    protected Paint mRenderPaint;
    private boolean mDrawGridBackground;
    /**
     * Both flags are stored but never read, unlike MPAndroidChart, which fills the grid area and
     * lets a pinch zoom both axes at once.
     */
    private boolean mPinchZoomEnabled;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mDescription = new Description();
        mViewPortHandler = new ViewPortHandler();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void notifyDataSetChanged() {
        // Nothing is cached: ranges are computed from the data on every draw.
    }

    /**
     * The duration is ignored and the chart just redraws, while MPAndroidChart animates over
     * durationMillis.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Prepares the content rectangle and the transformer before onDraw, which subclasses may use. */
    @Override
    public void draw(Canvas canvas) {
        mViewPortHandler.setContentRect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float xMin = 0f, xMax = 0f, yMin = 0f, yMax = 0f;
        if (mData != null) {
            mData.notifyDataChanged();
            xMin = mData.getXMin();
            xMax = mData.getXMax();
            yMin = mData.getYMin();
            yMax = mData.getYMax();
        }
        mXAxis.calculate(xMin, xMax);
        // Only the left axis is fitted to the data and the right axis keeps its range, whereas
        // MPAndroidChart calculates both.
        mAxisLeft.calculate(yMin, yMax);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(),
                mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum(),
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMinimum());
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null)
            return;
        float[] pts = new float[2];
        for (IDataSet<?> set : mData.getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                pts[0] = set.getEntryForIndex(i).getX();
                pts[1] = set.getEntryForIndex(i).getY();
                mLeftAxisTransformer.pointValuesToPixel(pts);
                canvas.drawCircle(pts[0], pts[1], 4 * getResources().getDisplayMetrics().density, mRenderPaint);
            }
        }
    }
}
