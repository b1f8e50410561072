/*
 * Caches the status bar and navigation bar heights, both 0 until reload runs.
 */
package com.huawei.android.launcher.layout.config;

import android.content.Context;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;

public class SystemViewLayout {
    private float mStatusBarHeight = 0.0f;
    private float mNavigatorBarHeight = 0.0f;

    public float getNavigatorBarHeight() {
        return mNavigatorBarHeight;
    }

    public float getStatusBarHeight() {
        return mStatusBarHeight;
    }

    public void reload(Context context) {
        // Runs first so that BaseActivity's bar sizes are initialized for the context before they
        // are read below.
        Launcher.initStatusAndNavBarSize(context);

        mStatusBarHeight = BaseActivity.getStatusBarHeight();
        // The navigation bar height counts only when SYSTEMUI_HW_NAVI_BAR is set; otherwise it
        // resets to 0, even if an earlier reload stored a value.
        if (BaseActivity.SYSTEMUI_HW_NAVI_BAR) {
            mNavigatorBarHeight = BaseActivity.getNavigationBarSize();
        } else {
            mNavigatorBarHeight = 0.0f;
        }
    }
}
