// Stand-in for materialshowcaseview (uk.co.deanwild.materialshowcaseview), which is not served here.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A dimmed layer over the activity with the content text at its top; the target is not marked. A
 * touch dismisses it if dismissOnTouch is set.
 */
public class MaterialShowcaseView extends FrameLayout {

    private final TextView mContentTextView;
    private View mTarget;
    private boolean mDismissOnTouch = false;
    private Runnable mOnDismissed;

    private MaterialShowcaseView(Context context) {
        super(context);
        // The mask colour and text colour are fixed here, while the library lets the builder and
        // ShowcaseConfig set them.
        setBackgroundColor(0xDD000000);
        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(Color.WHITE);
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
            if (!activity.isFinishing())
                parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        }, config.getDelay());
    }

    /**
     * Removes the view at once and then runs the callback, whereas the library fades the view out
     * first by default.
     */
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
