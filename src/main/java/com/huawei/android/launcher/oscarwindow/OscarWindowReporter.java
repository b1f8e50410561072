/*
 * Sends usage reports through LauncherReporter, each under its own event code with a JSON payload
 * formatted from the arguments. The two click reports fire only while split screen is active and
 * the package name is non-empty. The not-exit count needs only a context.
 */
package com.huawei.android.launcher.oscarwindow;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.splitscreen.SplitScreenMgr;

/**
 * 上报相关功能类
 *
 */
public class OscarWindowReporter {
    /**
     * 分屏状态下点击应用图标上报
     *
     * @param mContext mContext
     * @param packageName 图标点击对应应用包名
     */
    public static void reportSplitScreenClickApp(Context mContext, String packageName) {
        // A null context or an empty package name drops the report silently.
        if (mContext == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        if (SplitScreenMgr.getInstance().isInSplitScreenState()) {
            LauncherReporter.reportData(mContext, 969, "{\"packageName\":\"%s\"}", packageName);
        }
    }

    /**
     * 分屏状态下点击多任务卡片上报
     *
     * @param mContext mContext
     * @param packageName 卡片对应应用包名
     */
    public static void reportSplitScreenClickTaskView(Context mContext, String packageName) {
        if (mContext == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        if (SplitScreenMgr.getInstance().isInSplitScreenState()) {
            LauncherReporter.reportData(mContext, 970, "{\"packageName\":\"%s\"}", packageName);
        }
    }

    /**
     * 分屏状态下回到多任务界面未退出分屏的次数上报
     *
     * @param mContext mContext
     * @param count count
     */
    public static void reportSplitScreenNotExitCounting(Context mContext, int count) {
        if (mContext == null) {
            return;
        }
        // The count is written as a bare JSON number; for example, count 3 gives
        // {"triggerTimes":3}.
        LauncherReporter.reportData(mContext, 971, "{\"triggerTimes\":%d}", count);
    }
}
