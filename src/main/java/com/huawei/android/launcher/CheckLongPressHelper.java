/*
 * Schedules a long-press check on a view. postCheckForLongPress posts a runnable, cancelLongPress
 * removes it, and when the runnable fires it performs the long click at most once. It does so only
 * if the view is attached and has window focus or cast mode is available. The static edit-mode
 * flag is shared by every instance.
 */
package com.huawei.android.launcher;

import android.view.View;

import com.huawei.android.launcher.utils.Logger;

public class CheckLongPressHelper {
    private static boolean sIsInEditMode = false;

    final View mView;

    boolean mHasPerformedLongPress;

    private CheckForLongPress mIsPendingCheckForLongPress;

    public CheckLongPressHelper(View v) {
        mView = v;
    }

    /**
     * Clears the flag on each call and reuses one runnable. Posting twice without a cancel queues
     * the runnable twice, but mHasPerformedLongPress stops a second long click once the first one
     * succeeds.
     */
    public void postCheckForLongPress(int delay) {
        mHasPerformedLongPress = false;
        if (mIsPendingCheckForLongPress == null) {
            mIsPendingCheckForLongPress = new CheckForLongPress();
        }
        mView.postDelayed(mIsPendingCheckForLongPress, delay);
    }

    public void cancelLongPress() {
        mHasPerformedLongPress = false;
        if (mIsPendingCheckForLongPress != null) {
            mView.removeCallbacks(mIsPendingCheckForLongPress);
            // A null field is how isLongPressCanceled reports a cancellation. After the runnable
            // fires, the field stays set until cancelLongPress is called.
            mIsPendingCheckForLongPress = null;
        }
    }

    public static int getLongPressTimeout() {
        return 190;
    }

    public static boolean inEditMode() {
        return sIsInEditMode;
    }

    public static void setInEditMode(boolean isInEditMode) {
        sIsInEditMode = isInEditMode;
    }

    public boolean hasPerformedLongPress() {
        return mHasPerformedLongPress;
    }

    public boolean isLongPressCanceled() {
        return mIsPendingCheckForLongPress == null;
    }

    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            // The check is skipped if the view has been detached since it was posted.
            if (mView.getParent() == null) {
                return;
            }
            if (mView.hasWindowFocus() || MultiWindowAppController.isCastModeAvailable()) {
                if (!mHasPerformedLongPress) {
                    boolean result;
                    try {
                        // A SecurityException ends the check without marking the long press as
                        // done.
                        result = mView.performLongClick();
                    } catch (SecurityException e) {
                        Logger.err("HwLauncher", " CheckForLongPress throw SecurityException");
                        return;
                    }
                    // Only a long click that was handled clears the pressed state and blocks a
                    // repeat.
                    if (result) {
                        mView.setPressed(false);
                        mHasPerformedLongPress = true;
                    }
                }
            }
        }
    }
}
