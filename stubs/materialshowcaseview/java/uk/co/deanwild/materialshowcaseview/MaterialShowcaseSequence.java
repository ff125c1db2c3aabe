// Stand-in for materialshowcaseview (uk.co.deanwild.materialshowcaseview), which is not served here.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows its items one after the other, each when the previous one is dismissed. The sequence id
 * is recorded in SharedPreferences when the sequence starts, so it plays once per install.
 */
public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Activity mActivity;
    private final String mSequenceId;
    private final Queue<MaterialShowcaseView> mShowcaseQueue = new LinkedList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public void addSequenceItem(MaterialShowcaseView sequenceItem) {
        mShowcaseQueue.add(sequenceItem);
    }

    public void start() {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "status_" + mSequenceId;
        if (prefs.getBoolean(key, false))
            return;
        prefs.edit().putBoolean(key, true).apply();
        showNextItem();
    }

    private void showNextItem() {
        MaterialShowcaseView item = mShowcaseQueue.poll();
        if (item != null)
            item.show(mActivity, mConfig, this::showNextItem);
    }
}
