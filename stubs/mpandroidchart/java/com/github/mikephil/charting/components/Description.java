// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
// Written from the app's calls: only the members the app uses.
package com.github.mikephil.charting.components;

/** The chart description; the app only disables it, so it is never drawn. */
public class Description extends ComponentBase {
}
