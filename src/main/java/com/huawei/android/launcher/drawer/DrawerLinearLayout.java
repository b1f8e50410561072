/*
 * Linear container for the all-apps list that cancels a pending long press on itself and on each
 * direct child together, and that holds no fast-scroll focus state of its own, relying on its
 * first child for it.
 */
package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that passes fast scroll focus to its first child.
 */
public class DrawerLinearLayout extends LinearLayout implements AllAppsRecyclerView.FastScrollFocusableView {
    public DrawerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /* defStyleAttr */);
    }

    public DrawerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The four-argument constructor ignores defStyleRes and passes only defStyleAttr to
        // LinearLayout.
        this(context, attrs, defStyleAttr, 0 /* defStyleRes */);
    }

    public DrawerLinearLayout(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * cancelLongPress
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        // Cancel long press for all children
        final int count = getChildCount();
        // Null children are skipped, and deeper descendants are reached only through each child's
        // own cancelLongPress.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null) {
                child.cancelLongPress();
            }
        }
    }

    /**
     * setFastScrollFocused
     *
     * @param focused           boolean
     * @param animateFocusChange boolean
     */
    @Override
    public void setFastScrollFocused(boolean focused, boolean animateFocusChange) {
        // With no children, or a first child that lacks the interface, the call does nothing, and
        // later children never receive the focus change.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child instanceof AllAppsRecyclerView.FastScrollFocusableView) {
                AllAppsRecyclerView.FastScrollFocusableView fastScrollFocusableView =
                        (AllAppsRecyclerView.FastScrollFocusableView) child;
                fastScrollFocusableView.setFastScrollFocused(focused, animateFocusChange);
            }
        }
    }
}
