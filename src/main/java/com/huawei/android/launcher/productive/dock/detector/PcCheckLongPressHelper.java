/*
 * Schedules a delayed long click on one view and records whether it fired. postCheckForLongPress
 * posts one reusable Runnable with the given delay, and cancelLongPress removes it. The Runnable
 * performs the long click only if the view is still attached and no long press has been recorded
 * yet for this round.
 */
package com.huawei.android.launcher.productive.dock.detector;

import android.view.View;

import com.huawei.android.launcher.CheckLongPressHelper;
import com.huawei.android.launcher.utils.Logger;

/**
 * Detecting long click event.
 *
 */
public class PcCheckLongPressHelper extends CheckLongPressHelper {
    /**
     * Set only by a successful long click in the Runnable and reset at each post and cancel, so it
     * describes the current press only.
     */
    private boolean mHasPerformedLongPress;
    private View mView;
    /**
     * Created lazily and reused across posts; cancelLongPress nulls it, so the next post builds a
     * new one.
     */
    private CheckForLongPress mIsPendingCheckForLongPress;

    public PcCheckLongPressHelper(View view) {
        super(view);
        mView = view;
    }

    @Override
    public void postCheckForLongPress(int timeOutLimit) {
        mHasPerformedLongPress = false;
        if (mIsPendingCheckForLongPress == null) {
            mIsPendingCheckForLongPress = new CheckForLongPress();
        }
        if (mView != null) {
            mView.postDelayed(mIsPendingCheckForLongPress, timeOutLimit);
        }
    }

    @Override
    public void cancelLongPress() {
        mHasPerformedLongPress = false;
        if (mIsPendingCheckForLongPress != null) {
            if (mView != null) {
                mView.removeCallbacks(mIsPendingCheckForLongPress);
            }
            mIsPendingCheckForLongPress = null;
        }
    }

    public boolean hasPerformedLongPress() {
        return mHasPerformedLongPress;
    }

    /**
     * Long pressing events.
     *
     */
    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            // getParent() is null once the view is detached, so no long click goes to a removed
            // view; the flag check keeps a second run from firing again in the same press.
            if (mView.getParent() != null && !mHasPerformedLongPress) {
                boolean isLongClickSuccess = false;
                try {
                    // Haptic feedback is switched off before performLongClick, so the long click
                    // itself gives no vibration.
                    mView.setHapticFeedbackEnabled(false);
                    isLongClickSuccess = mView.performLongClick();
                } catch (SecurityException exception) {
                    Logger.err("HwLauncher", " CheckForLongPress throw SecurityException");
                }
                if (isLongClickSuccess) {
                    mView.setPressed(false);
                    mHasPerformedLongPress = true;
                }
            }
        }
    }
}
