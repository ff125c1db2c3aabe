// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
package com.github.mikephil.charting.formatter;

/** Turns axis values into labels; the stand-in draws no labels. */
public abstract class ValueFormatter {
}
