/*
 * Stand-in for Huawei's UI kit list com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView, on the
 * androidx RecyclerView it extends. The kit's own touch effects (overscroll chains, linkage) are not
 * rebuilt; the list works as a plain RecyclerView.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class HwRecyclerView extends RecyclerView {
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
}
