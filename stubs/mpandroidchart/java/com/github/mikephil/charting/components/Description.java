// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
package com.github.mikephil.charting.components;

/** The chart description; the stand-in does not draw it. */
public class Description extends ComponentBase {
}
