// Stand-in for materialshowcaseview (uk.co.deanwild.materialshowcaseview), which is not served here.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long mDelay = 0;
    private boolean mRenderOverNav = false;

    /** Milliseconds to wait before each showcase view is shown. */
    public long getDelay() {
        return mDelay;
    }

    public void setDelay(long delay) {
        mDelay = delay;
    }

    /** If true the views cover the whole window (decor view), else only the content view. */
    public boolean getRenderOverNavigationBar() {
        return mRenderOverNav;
    }

    public void setRenderOverNavigationBar(boolean renderOverNav) {
        mRenderOverNav = renderOverNav;
    }
}
