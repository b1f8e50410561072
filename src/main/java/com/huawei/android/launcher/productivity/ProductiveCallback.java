package com.huawei.android.launcher.productivity;

import android.app.ActivityOptions;

import com.huawei.android.launcher.ShortcutInfo;

/**
 * Productive Callback. used for PC Launcher
 *
 */
public interface ProductiveCallback {
    /**
     * Set focus task
     */
    void setFocusTask();

    /**
     * Set display id for already existed activity and start activity.
     *
     * @param options the ActivityOptions.
     * @return the result of ActivityOptions
     */
    ActivityOptions setRegisterAndStartActivityDisplayId(ActivityOptions options);

    /**
     * Dismiss pc launcher window
     */
    void dismissPcLauncherWindow();

    /**
     * Dismiss pc launcher window by drop screen
     */
    void dismissPcLauncherWindowByDropScreen();

    /**
     * it can be moved to other cellLayout when in edit mode and launcher is drag to other window
     *
     * @param itemInfo ShortcutInfo
     * @return boolean
     */
    boolean isNotShowDropScreen(ShortcutInfo itemInfo);

    /**
     * on edit model change
     */
    void onEditModelChange();
}
