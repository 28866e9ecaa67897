/*
 * Keeps a text view's marquee scrolling without real focus, and pauses it while the view or its
 * window is hidden. isFocused reports the selected flag, and the view starts selected.
 * onStartTemporaryDetach saves that flag and clears it, and onFinishTemporaryDetach puts the saved
 * value back once. onVisibilityChanged routes visibility changes of this view, its window's decor
 * view or a parent activity's decor view into those two methods.
 */
package com.baidu.universe.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {

    /**
     * True once the saved selection has been put back; each start call that saves a state clears
     * it again.
     */
    private boolean restored;
    /**
     * Selection to restore on the next finish call; it starts true, so a finish with no earlier
     * start selects the view.
     */
    private boolean selectedBeforeDetach = true;

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelected(true);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return isSelected();  // 让TextView认为自己始终是被focus的，
                              // 从而达到始终执行跑马灯的效果
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        // Restores only once per start, so repeated finish calls from visibility changes do not
        // undo a later setSelected.
        if (restored) return;
        setSelected(selectedBeforeDetach);
        restored = true;
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A second call before the finish call keeps the state the first one saved.
        if (!restored && !isSelected()) return;
        restored = false;
        selectedBeforeDetach = isSelected();
        setSelected(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Only an Activity context has a window whose decor view can be compared with the changed
        // view.
        if (!(getContext() instanceof Activity))
            return;

        Activity activity = (Activity) getContext();
        Activity parentActivity = activity.getParent();

        View rootView = activity.getWindow().getDecorView();
        View parentView = parentActivity != null ? parentActivity.getWindow().getDecorView() : null;

        // A change on the parent activity's window counts only while this window's decor view is
        // visible; changes on this window or this view always count.
        if ((rootView == changedView || changedView == this) ||
                (parentView == changedView &&
                        rootView.getVisibility() == View.VISIBLE)) {

            if (visibility == View.VISIBLE) {
                onFinishTemporaryDetach();
            } else {
                onStartTemporaryDetach();
            }
        }
    }
}
