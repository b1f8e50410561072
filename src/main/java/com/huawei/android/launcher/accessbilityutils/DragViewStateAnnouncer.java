package com.huawei.android.launcher.accessbilityutils;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

/**
 * Speaks the state of a drag through the screen reader: where the dragged item is, the page it
 * scrolled to, and how the drop ended. A new state replaces one not yet spoken.
 */
public class DragViewStateAnnouncer implements Runnable {
    private static final int TIMEOUT_SEND_ACCESSIBILITY_EVENT = 200;

    private final View mTargetView;

    private CharSequence mCurrentText;

    private DragViewStateAnnouncer(View view) {
        mTargetView = view;
    }

    /**
     * An announcer for the dragged view; null while no screen reader is on.
     */
    public static DragViewStateAnnouncer createFor(View view) {
        if (view == null) {
            return null;
        }
        AccessibilityManager manager = (AccessibilityManager) view.getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() ? new DragViewStateAnnouncer(view) : null;
    }

    /**
     * Speaks the text shortly, unless another comes first.
     */
    public void announce(CharSequence text) {
        mCurrentText = text;
        mTargetView.removeCallbacks(this);
        mTargetView.postDelayed(this, TIMEOUT_SEND_ACCESSIBILITY_EVENT);
    }

    public void announceScroll(CharSequence pageDescription) {
        announce(pageDescription);
    }

    /**
     * Speaks the end of the drag at once, dropping what was waiting.
     */
    public void completeAction(CharSequence text) {
        mTargetView.removeCallbacks(this);
        mCurrentText = text;
        run();
    }

    @Override
    public void run() {
        if (mCurrentText != null) {
            mTargetView.announceForAccessibility(mCurrentText);
        }
    }
}
