package com.huawei.android.launcher.quickstep.util;

import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * The orientation the recents view lays its tasks out in, and the paging handler of that
 * orientation. With fake rotation the recents view of a portrait launcher shows landscape tasks
 * turned, instead of the activity rotating.
 */
public class RecentsOrientedState {
    private static final boolean IS_FAKE_ROTATE_ENABLE =
            SystemPropertiesEx.getBoolean("ro.config.hw_recents_fake_rotate", false);
    private boolean mIsLandscape;
    private boolean mIsRotationWatcherEnabled;

    public RecentsOrientedState() {
        update();
    }

    public static boolean isRecentsFakeRotateEnable() {
        return IS_FAKE_ROTATE_ENABLE;
    }

    /** Takes the display's current rotation; true when it changed. */
    public boolean update() {
        boolean isLandscape = DisplayRotationListener.isLandscape();
        boolean isChanged = isLandscape != mIsLandscape;
        mIsLandscape = isLandscape;
        return isChanged;
    }

    /** While the watcher runs (the launcher is in the background) the display's rotation is followed. */
    public void setRotationWatcherEnabled(boolean isEnabled) {
        mIsRotationWatcherEnabled = isEnabled;
        update();
    }

    public boolean isLandscape() {
        if (mIsRotationWatcherEnabled) {
            update();
        }
        return mIsLandscape;
    }

    public PagedOrientationHandler getOrientationHandler() {
        return isLandscape() && isRecentsFakeRotateEnable()
                ? PagedOrientationHandler.LANDSCAPE : PagedOrientationHandler.PORTRAIT;
    }
}
