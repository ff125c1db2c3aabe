// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which is not served here.
// Written from the app's calls: only the members the app uses.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Labels the whole x values 0..n-1 with the given strings; other values get no label. */
public class IndexAxisValueFormatter extends ValueFormatter {

    private final String[] mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = values.toArray(new String[0]);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.length || index != (int) value)
            return "";
        return mValues[index];
    }
}
