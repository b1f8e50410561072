/*
 * Stand-in for Huawei's UI kit list com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView, on the
 * androidx RecyclerView it extends. The kit's own touch effects (overscroll chains, linkage) are not
 * rebuilt; the list works as a plain RecyclerView.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HwRecyclerView extends RecyclerView {
    private boolean mIsExtendedMultiChoiceEnabled;

    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Stops the running scroll and ends the item animations at once. */
    public void pauseAllAnimations() {
        stopScroll();
        ItemAnimator animator = getItemAnimator();
        if (animator != null) {
            animator.endAnimations();
        }
    }

    /**
     * Turns the kit's slide-to-select of several rows on or off. The gesture itself is one of the
     * kit's touch effects that are not rebuilt; the setting is kept.
     */
    public void setExtendedMultiChoiceEnabled(boolean isEnabled, boolean isAnimated) {
        mIsExtendedMultiChoiceEnabled = isEnabled;
    }

    /**
     * The kit hands a tap on a row here for its item-click listener. No caller sets such a
     * listener, so the tap is left to the row's own click handling: false.
     */
    public boolean performItemClick(View view, int position, long id) {
        return false;
    }
}
