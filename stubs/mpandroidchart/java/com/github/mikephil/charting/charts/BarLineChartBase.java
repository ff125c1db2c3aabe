// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
// Written from the app's calls: only the members the app uses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart with an x axis and two y axes. Each draw computes the axis ranges from the data (or the
 * set minimum/maximum), lays out the content rectangle and prepares the transformers, then onDraw
 * draws the axes, the data of the subclass and the limit lines. No gestures, no animation.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    protected T mData;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Description mDescription;
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected Paint mRenderPaint;
    protected Paint mTextPaint;
    protected ValueFormatter mValueFormatter;
    protected boolean mDrawGridBackground;
    protected boolean mPinchZoomEnabled;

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
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(dp(10f));
        mValueFormatter = new ValueFormatter() {};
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

    /** Recorded only: the stand-in has no gestures. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void notifyDataSetChanged() {
        // Nothing is cached: ranges are computed from the data on every draw.
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected void calcMinMax() {
        float xMin = 0f, xMax = 0f, yMin = 0f, yMax = 0f;
        if (mData != null) {
            mData.notifyDataChanged();
            xMin = mData.getXMin();
            xMax = mData.getXMax();
            yMin = mData.getYMin();
            yMax = mData.getYMax();
        }
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
    }

    /** Prepares the content rectangle and transformers before onDraw, which subclasses may use. */
    @Override
    public void draw(Canvas canvas) {
        float text = mTextPaint.getTextSize();
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.setContentRect(
                getPaddingLeft() + (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled() ? 3 * text : text / 2),
                getPaddingTop() + (xLabels && !xBottom ? 2 * text : text / 2),
                getWidth() - getPaddingRight() - (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled() ? 3 * text : text / 2),
                getHeight() - getPaddingBottom() - (xLabels && xBottom ? 2 * text : text / 2));
        calcMinMax();
        float xRange = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), xRange,
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), xRange,
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum(), mAxisRight.getAxisMinimum());
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        if (mDrawGridBackground) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mViewPortHandler.getContentRect(), mRenderPaint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false);

        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        canvas.restore();

        drawLimitLines(canvas, mAxisLeft, mLeftAxisTransformer);
        drawLimitLines(canvas, mAxisRight, mRightAxisTransformer);
    }

    /** Draws the data sets; the canvas is clipped to the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    protected void drawValue(Canvas canvas, float value, float x, float y) {
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mValueFormatter.getFormattedValue(value), x, y - dp(5f), mTextPaint);
    }

    private void setLinePaint(int color, float widthDp) {
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(color);
        mRenderPaint.setStrokeWidth(dp(widthDp));
    }

    /** Label values: about labelCount steps of a rounded interval, at multiples of it. */
    private List<Float> axisValues(AxisBase axis) {
        List<Float> values = new ArrayList<>();
        double min = axis.getAxisMinimum(), max = axis.getAxisMaximum();
        double interval = Math.max((max - min) / Math.max(axis.getLabelCount(), 1), axis.getGranularity());
        if (!(interval > 0))
            return values;
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        interval = Math.ceil(interval / magnitude - 1e-6) * magnitude;
        for (double v = Math.ceil(min / interval) * interval; v <= max; v += interval)
            values.add((float) v);
        return values;
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled())
            return;
        ViewPortHandler h = mViewPortHandler;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? h.contentBottom() : h.contentTop();
        setLinePaint(Color.GRAY, 1f);
        if (mXAxis.isDrawAxisLineEnabled())
            canvas.drawLine(h.contentLeft(), lineY, h.contentRight(), lineY, mRenderPaint);
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float[] pts = new float[2];
        for (float v : axisValues(mXAxis)) {
            pts[0] = v;
            mLeftAxisTransformer.pointValuesToPixel(pts);
            if (mXAxis.isDrawGridLinesEnabled())
                canvas.drawLine(pts[0], h.contentTop(), pts[0], h.contentBottom(), mRenderPaint);
            if (mXAxis.isDrawLabelsEnabled())
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(v), pts[0],
                        bottom ? lineY + 1.5f * mTextPaint.getTextSize() : lineY - dp(5f), mTextPaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, Transformer transformer, boolean left) {
        if (!axis.isEnabled())
            return;
        ViewPortHandler h = mViewPortHandler;
        float lineX = left ? h.contentLeft() : h.contentRight();
        setLinePaint(Color.GRAY, 1f);
        if (axis.isDrawAxisLineEnabled())
            canvas.drawLine(lineX, h.contentTop(), lineX, h.contentBottom(), mRenderPaint);
        float[] pts = new float[2];
        if (axis.isDrawZeroLineEnabled()) {
            pts[1] = 0f;
            transformer.pointValuesToPixel(pts);
            canvas.drawLine(h.contentLeft(), pts[1], h.contentRight(), pts[1], mRenderPaint);
        }
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : axisValues(axis)) {
            pts[1] = v;
            transformer.pointValuesToPixel(pts);
            if (axis.isDrawGridLinesEnabled())
                canvas.drawLine(h.contentLeft(), pts[1], h.contentRight(), pts[1], mRenderPaint);
            if (axis.isDrawLabelsEnabled())
                canvas.drawText(axis.getValueFormatter().getFormattedValue(v),
                        left ? lineX - dp(5f) : lineX + dp(5f), pts[1] + mTextPaint.getTextSize() / 3, mTextPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis, Transformer transformer) {
        if (!axis.isEnabled())
            return;
        ViewPortHandler h = mViewPortHandler;
        float[] pts = new float[2];
        for (LimitLine line : axis.getLimitLines()) {
            pts[1] = line.getLimit();
            transformer.pointValuesToPixel(pts);
            setLinePaint(line.getLineColor(), 1f);
            canvas.drawLine(h.contentLeft(), pts[1], h.contentRight(), pts[1], mRenderPaint);
            if (line.getLabel() == null || line.getLabel().isEmpty())
                continue;
            mTextPaint.setColor(axis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            float y = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    ? pts[1] - dp(4f) : pts[1] + dp(4f) + mTextPaint.getTextSize();
            canvas.drawText(line.getLabel(), h.contentRight() - dp(4f), y, mTextPaint);
        }
    }
}
