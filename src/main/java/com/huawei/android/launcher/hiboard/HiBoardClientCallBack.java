/*
 * Supplies hiboard-specific view updates for NegativeScreenClientCallBack. View alpha and blur
 * refresh always end up on the main thread, and the scroll-progress check is switched off.
 */
package com.huawei.android.launcher.hiboard;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

/**
 * HiBoardClientCallBack
 *
 */
public class HiBoardClientCallBack extends NegativeScreenClientCallBack {
    /**
     * The activity is not used; only isHiboardOpened goes to the superclass.
     */
    HiBoardClientCallBack(Activity activity, boolean isHiboardOpened) {
        super(isHiboardOpened);
    }

    @Override
    protected void setAlpha(View view, float progress) {
        if (view == null) {
            return;
        }
        // Sets alpha directly on the main thread and posts it otherwise. Alpha is 1 - progress, so
        // progress 0.25 gives 0.75.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            view.setAlpha(1 - progress);
        } else {
            Executors.MAIN_EXECUTOR.post(() -> view.setAlpha(1 - progress));
        }
    }

    @Override
    protected void refreshLauncherChildBlurView(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // Always posted, even from the main thread, so the refresh runs after the current message.
        Executors.MAIN_EXECUTOR.post(() -> refreshLauncherChildBlurViewIfNeeded(launcher));
    }

    @Override
    protected boolean isCheckScrollProgress(float progress, View draglayer, float delta) {
        // Returns false for every input, so no scroll-progress check applies here.
        return false;
    }

    private void refreshLauncherChildBlurViewIfNeeded(Launcher launcher) {
        // The blur background is refreshed only when realtime wallpaper blur is in use.
        if (WallpaperUtil.isUseRealtimeBlur()) {
            BlurBackground.refreshCurrentPageBlurBackground(launcher);
        }
    }
}
