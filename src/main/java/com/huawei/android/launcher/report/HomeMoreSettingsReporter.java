/*
 * Static helpers that send home screen settings events, such as the horizontal bar switch and the
 * icon size slider, through LauncherReporter. Each method sends one fixed event id with a small
 * JSON string built from a format pattern.
 */
package com.huawei.android.launcher.report;

import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.utils.Logger;

/**
 * 主屏更多设置埋点上报
 */
public class HomeMoreSettingsReporter {
    /**
     * 点击水平应用组件栏开关上报
     *
     * @param isChecked boolean型,开关状态
     */
    public static void reportHorizontalBarSwitchUpdated(boolean isChecked) {
        // Uses the current launcher instance as the context and sends nothing when there is none.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        LauncherReporter.reportData(launcher, 923,
                "{\"isChecked\":\"%s\"}", String.valueOf(isChecked));
    }

    /**
     * 水平应用组件栏开关状态主动上报
     *
     * @param context Context
     */
    public static void reportHorizontalBarSwitchStatus(Context context) {
        // Logs a null context, but the setting is still read before returning, so the read happens
        // either way.
        if (context == null) {
            Logger.err("HomeMoreSettingsReporter ",
                    "reportHorizontalBarSwitchStatus's context is empty");
        }
        boolean isChecked = Settings.getFaSettingsHorizontalBarCheckSharePre();
        if (context == null) {
            return;
        }
        // The boolean is passed as text, so the JSON value is the quoted string "true" or "false".
        LauncherReporter.reportData(context, 924,
                "{\"isChecked\":\"%s\"}", String.valueOf(isChecked));
    }

    /**
     * 主屏更多设置图标缩放当前效果展示
     *
     * @param context Context
     */
    public static void reportIconZoomSize(Context context) {
        // There is no return after the log; LauncherReporter.reportData itself returns on a null
        // context, so nothing is sent.
        if (context == null) {
            Logger.err("HomeMoreSettingsReporter ", "reportIconZoomSize's context is empty");
        }
        // The current slider progress is read when this method is called, not later when the
        // report is formatted on the worker thread.
        LauncherReporter.reportData(context, 947,
                "{\"progressvalue\":%d}", IconSettingsHelper.getCurrentProgress());
    }

    /**
     * 主屏更多设置进入图标预览上报
     *
     * @param context Context
     */
    public static void reportEnterIconPreview(Context context) {
        if (context == null) {
            Logger.err("HomeMoreSettingsReporter ", "reportEnterIconPreview's context is empty");
        }
        LauncherReporter.reportData(context, 948);
    }

    /**
     * 主屏更多设置调整图标大小滑块位置上报
     *
     * @param context Context
     * @param progress 图标大小滑块的位置
     */
    public static void reportIconZoomChanged(Context context, int progress) {
        if (context == null) {
            Logger.err("HomeMoreSettingsReporter ", "reportIconZoomChanged's context is empty");
        }
        if (context == null) {
            return;
        }
        LauncherReporter.reportData(context, 949,
                "{\"changeprogressvalue\":%d}", progress);
    }
}
