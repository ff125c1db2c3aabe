// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Every data set is plotted against the left axis. */
    public enum AxisDependency {
        LEFT
    }

    private boolean mDrawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
