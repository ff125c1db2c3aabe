package com.jalrera.kiss.view10;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner listener that only logs the choice. The screens read it later with getSelectedItem().
 */
public class P4_Order_Select implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "dev-P4_Order_Select";

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.v(TAG, "selected=" + parent.getItemAtPosition(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
