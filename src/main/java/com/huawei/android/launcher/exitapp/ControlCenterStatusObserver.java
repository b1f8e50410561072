/*
 * Tracks whether the pull-down control panel is open by watching the secure setting
 * "sub_panel_status" for the current user. A ContentObserver caches the result in a boolean flag
 * that isControlCenterStatusOpen reads. Creating the singleton, and calling
 * closeControlCenterStatus, write "0" to that setting. The flag changes only through onChange, so
 * it stays false until registerStatusListener has run and the setting has changed afterwards.
 */
package com.huawei.android.launcher.exitapp;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.provider.SettingsEx;

import java.util.Locale;

/**
 * 监听下拉栏（控制中心）的打开状态
 */
public class ControlCenterStatusObserver {
    /**
     * Created lazily by the synchronized getInstance, so only one instance exists even with
     * concurrent first calls.
     */
    private static ControlCenterStatusObserver sStatusObserver = null;

    /**
     * Cached open state. It is set only in onChange, so it is false until a change is observed.
     */
    private boolean mIsControlCenterOpen = false;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * onChange runs on that thread.
     */
    private ContentObserver mControlCenterStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Context context = LauncherApplication.getActiveInstance();
            if (context == null) {
                return;
            }

            // Reads the value again instead of trusting the change URI. Any value other than "1",
            // including null when the setting is absent, counts as closed.
            String controlPanelStatus = SettingsEx.Secure.getStringForUser(context.getContentResolver(),
                    "sub_panel_status", UserHandleCompat.getCurrentUserId());
            // 下拉栏打开是1，收起是0
            mIsControlCenterOpen = "1".equals(controlPanelStatus);
            Logger.info("ControlCenterStatusObserver",
                    String.format(Locale.ENGLISH, "onChange mIsControlCenterOpen=%b", mIsControlCenterOpen));
        }
    };

    /**
     * Forces the panel state to closed at creation. The observer is not registered yet, so this
     * write does not update the flag.
     */
    private ControlCenterStatusObserver() {
        handleCloseControlStatus();
    }

    public static synchronized ControlCenterStatusObserver getInstance() {
        if (sStatusObserver == null) {
            sStatusObserver = new ControlCenterStatusObserver();
        }
        return sStatusObserver;
    }

    /**
     * 注册监听器
     */
    public void registerStatusListener() {
        // Without an active application context, registration is skipped silently and the flag
        // keeps its last value.
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }

        // The false argument means only this exact URI is watched, not URIs below it.
        ContentObserverUtil.registerContentObserverWithUser(context.getContentResolver(),
                Settings.Secure.getUriFor("sub_panel_status"), false, mControlCenterStatusObserver,
                UserHandleCompat.getCurrentUserId());
    }

    /**
     * 注销监听器
     */
    public void unregisterStatusListener() {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }

        ContentObserverUtil.unregisterContentObserver(context.getContentResolver(), mControlCenterStatusObserver);
    }

    /**
     * 收起下拉栏
     */
    public void closeControlCenterStatus() {
        handleCloseControlStatus();
    }

    /**
     * handle control status
     */
    private void handleCloseControlStatus() {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }
        // Once the observer is registered, this write triggers onChange, which sets the cached
        // flag to false.
        SettingsEx.Secure.putStringForUser(context.getContentResolver(),
                "sub_panel_status", "0", UserHandleCompat.getCurrentUserId());
    }

    public boolean isControlCenterStatusOpen() {
        return mIsControlCenterOpen;
    }
}
