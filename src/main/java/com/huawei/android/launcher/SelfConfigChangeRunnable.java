/*
 * Carries two display-mode flags to Launcher.selfConfigChanged. A caller sets them through the
 * setters before posting or running the task. run reads them at that moment and passes them on to
 * the current Launcher, or logs and does nothing if there is none. The flags are never reset, so
 * running the same instance again repeats the last values.
 */
package com.huawei.android.launcher;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

class SelfConfigChangeRunnable implements Runnable {

    private static final String TAG = "SelfConfigChangeRunnable";

    private boolean mIsDisplayModeChanged;

    private boolean mIsFirstDisplayModeChanged;

    @Override
    public void run() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "run selfConfigChanged, "
                            + "mIsDisplayModeChanged = %b, mIsFirstDisplayModeChanged = %b",
                            mIsDisplayModeChanged, mIsFirstDisplayModeChanged));
            launcher.selfConfigChanged(mIsDisplayModeChanged, mIsFirstDisplayModeChanged);
        } else {
            Logger.err(TAG, "unable to do selfConfigChanged, launcher is null");
        }
    }

    public void setDisplayModeChanged(boolean isChanged) {
        this.mIsDisplayModeChanged = isChanged;
    }

    public void setFirstDisplayModeChanged(boolean isFirstChanged) {
        this.mIsFirstDisplayModeChanged = isFirstChanged;
    }

}
