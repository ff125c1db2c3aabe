// Stand-in for materialshowcaseview (uk.co.deanwild.materialshowcaseview), which is not served here.
// Written from the app's calls: only the members the app uses.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A dimmed layer over the activity with the content text just below its target view (or just
 * above it, when the target is in the lower half). A touch dismisses it if dismissOnTouch is set.
 */
public class MaterialShowcaseView extends FrameLayout {

    private final TextView mContentTextView;
    private View mTarget;
    private boolean mDismissOnTouch = false;
    private Runnable mOnDismissed;

    private MaterialShowcaseView(Context context) {
        super(context);
        setBackgroundColor(0xDD000000);
        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(Color.WHITE);
        mContentTextView.setTextSize(18f);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mContentTextView.setPadding(pad, pad, pad, pad);
        addView(mContentTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnTouchListener((v, event) -> {
            if (mDismissOnTouch)
                hide();
            return true;
        });
    }

    /** Adds this view to the activity after the config's delay; onDismissed runs when it is removed. */
    void show(Activity activity, ShowcaseConfig config, Runnable onDismissed) {
        mOnDismissed = onDismissed;
        ViewGroup parent = config.getRenderOverNavigationBar()
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.postDelayed(() -> {
            if (activity.isFinishing())
                return;
            int[] targetPos = new int[2];
            int[] parentPos = new int[2];
            mTarget.getLocationInWindow(targetPos);
            parent.getLocationInWindow(parentPos);
            int top = targetPos[1] - parentPos[1];
            LayoutParams lp = (LayoutParams) mContentTextView.getLayoutParams();
            if (top + mTarget.getHeight() / 2 < parent.getHeight() / 2) {
                lp.gravity = Gravity.TOP;
                lp.topMargin = top + mTarget.getHeight();
            } else {
                lp.gravity = Gravity.BOTTOM;
                lp.bottomMargin = parent.getHeight() - top;
            }
            parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }, config.getDelay());
    }

    private void hide() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        if (mOnDismissed != null)
            mOnDismissed.run();
    }

    public static class Builder {

        private final MaterialShowcaseView mShowcaseView;

        public Builder(Activity activity) {
            mShowcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setContentText(CharSequence text) {
            mShowcaseView.mContentTextView.setText(text);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mShowcaseView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setTarget(View target) {
            mShowcaseView.mTarget = target;
            return this;
        }

        public MaterialShowcaseView build() {
            return mShowcaseView;
        }
    }
}
