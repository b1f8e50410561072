/*
 * Static helpers that send launcher usage events through LauncherReporter, each under its own
 * numeric key. Each method logs a warning and returns without reporting when the context or any
 * other argument it needs is null. Otherwise it passes a small JSON format string and its values
 * to LauncherReporter. Reports about a shortcut carry its component name and its intent's
 * "shortcut_id" extra, falling back to an empty string when the component or the intent is null.
 * The nested enums map user actions to the integer codes placed in the "source", "action" or
 * result fields.
 */
package com.huawei.android.launcher.productive.report;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;

/**
 * launcher embedded report encapsulation class
 *
 */

public class PcReporter {
    /**
     * 上报打开hisearch的方式
     *
     * 上报的key值为3014
     *
     * @param context context
     * @param type 打开方式
     */
    public static void reportOpenHiSearch(Context context, HiSearchOpenMode type) {
        if (context == null || type == null) {
            Logger.warn("PcReporter ", "reportOpenHiSearch input param is null.");
            return;
        }

        // The enum's code fills the %d placeholder; for example, SHORTCUT_KEY supplies 1 and CLICK
        // supplies 0.
        LauncherReporter.reportData(context, 3014, "{\"source\":%d}",
                type.getOpenMode());
    }

    /**
     * 打开最近任务页上报的key值为3016
     *
     * @param context context
     * @param type 打开方式
     */
    public static void reportOpenRecentClick(Context context, RecentAppsOpenMode type) {
        if (context == null || type == null) {
            Logger.warn("PcReporter ", "reportOpenRecentClick input param is null.");
            return;
        }

        // Same payload shape as the search report, with the recents open mode supplying the source
        // code.
        LauncherReporter.reportData(context, 3016,
                "{\"source\":%d}", type.getOpenMode());
    }

    /**
     * 打开全部应用页上报的key值为3015
     *
     * @param context context
     * @param type 打开方式
     */
    public static void reportOpenAppsClick(Context context, AppListOpenMode type) {
        if (context == null || type == null) {
            Logger.warn("PcReporter ", "reportOpenAppsClick input param is null.");
            return;
        }

        // Same payload shape again, with the app list open mode supplying the source code.
        LauncherReporter.reportData(context, 3015,
                "{\"source\":%d}", type.getOpenMode());
    }

    /**
     * 应用搜索上报的key值为3023
     *
     * @param context context
     */
    public static void reportAppsSearch(Context context) {
        if (context == null) {
            Logger.warn("PcReporter ", "reportAppsSearch input param is null.");
            return;
        }

        // Only the key is reported, with no payload, so the context is the only argument to check.
        LauncherReporter.reportData(context, 3023);
    }

    /**
     * 从右键菜单关闭app上报的key值为3019
     *
     * @param context context
     * @param shortcutInfo shortcutInfo
     */
    public static void reportCloseAppByRightMenuClick(Context context, ShortcutInfo shortcutInfo) {
        if (context == null || shortcutInfo == null) {
            Logger.warn("PcReporter ", "reportCloseAppByRightMenuClick input param is null.");
            return;
        }

        // A null component becomes an empty string rather than being passed to the format.
        String component = (shortcutInfo.getComponent() != null) ? shortcutInfo.getComponent().toString() : "";
        Intent intent = shortcutInfo.mIntent;
        // The fallback covers only a null intent; an intent without the extra makes getStringExtra
        // return null.
        String oldShortcutId = (intent != null) ? intent.getStringExtra("shortcut_id") : "";
        LauncherReporter.reportData(context, 3019,
                "{\"componentName\":\"%s\", \"oldShortcutId\":\"%s\"}", component, oldShortcutId);
    }

    /**
     * 关闭最近任务页app上报的key值为3024
     *
     * @param context context
     * @param type 关闭的方式
     */
    public static void reportRemoveCurrentTaskApp(Context context, CurrentTaskRemoveMode type) {
        if (context == null || type == null) {
            Logger.warn("PcReporter ", "reportRemoveCurrentTaskApp input param is null.");
            return;
        }

        // The removal mode code (0 for an upward slide, 1 for a click) fills the source field.
        LauncherReporter.reportData(context, 3024,
                "{\"source\":%d}", type.getRemoveMode());
    }

    /**
     * 打开app上报的key值为3018
     *
     * @param context context
     * @param shortcutInfo shortcutInfo
     */
    public static void reportOpenApps(Context context, ShortcutInfo shortcutInfo) {
        if (context == null || shortcutInfo == null) {
            Logger.warn("PcReporter ", "reportOpenApps input param is null.");
            return;
        }
        // Unlike the other shortcut reports, this one sends only the package name, with no
        // component or shortcut id.
        LauncherReporter.reportData(context, 3018,
                "{\"packageName\":\"%s\"}", shortcutInfo.getInfoPackageName());
    }

    /**
     * 手动拖动app进dock栏上报的key值为3021
     *
     * @param context context
     * @param shortcutInfo shortcutInfo
     */
    public static void reportDragAppIntoPinedDock(Context context, ShortcutInfo shortcutInfo) {
        if (context == null || shortcutInfo == null) {
            Logger.warn("PcReporter ", "reportDragAppIntoPinedDock input param is null.");
            return;
        }

        // Same component and shortcut-id extraction as the other shortcut reports.
        String component = (shortcutInfo.getComponent() != null) ? shortcutInfo.getComponent().toString() : "";
        Intent intent = shortcutInfo.mIntent;
        String oldShortcutId = (intent != null) ? intent.getStringExtra("shortcut_id") : "";
        LauncherReporter.reportData(context, 3021,
                "{\"componentName\":\"%s\", \"oldShortcutId\":\"%s\"}", component, oldShortcutId);
    }

    /**
     * 手动拖动app出dock栏或从右键菜单取消固定到dock栏上报的key值为3017
     *
     * @param context context
     * @param shortcutInfo shortcutInfo
     * @param type 拖动app出dock栏或从右键菜单取消固定到dock栏
     */
    public static void reportRemoveAppOutDock(Context context, ShortcutInfo shortcutInfo,
            RemoveAppOutDockMode type) {
        if (context == null || shortcutInfo == null || type == null) {
            Logger.warn("PcReporter ", "reportRemoveAppOutDock input param is null.");
            return;
        }

        String component = (shortcutInfo.getComponent() != null) ? shortcutInfo.getComponent().toString() : "";
        Intent intent = shortcutInfo.mIntent;
        String oldShortcutId = (intent != null) ? intent.getStringExtra("shortcut_id") : "";
        // The arguments follow the placeholder order: component, shortcut id, then the removal
        // mode as source.
        LauncherReporter.reportData(context, 3017,
                "{\"componentName\":\"%s\", \"oldShortcutId\":\"%s\", \"source\":%d}",
                component, oldShortcutId, type.getRemoveMode());
    }

    /**
     * 初始化dock栏时上报app的key值为3020
     *
     * @param context context
     * @param shortcutInfo shortcutInfo
     */
    public static void reportAppsWhenInitPinedDock(Context context, ShortcutInfo shortcutInfo) {
        if (context == null || shortcutInfo == null) {
            Logger.warn("PcReporter ", "reportAppsWhenInitPinedDock input param is null.");
            return;
        }

        String component = (shortcutInfo.getComponent() != null) ? shortcutInfo.getComponent().toString() : "";
        Intent intent = shortcutInfo.mIntent;
        String oldShortcutId = (intent != null) ? intent.getStringExtra("shortcut_id") : "";
        LauncherReporter.reportData(context, 3020,
                "{\"componentName\":\"%s\", \"oldShortcutId\":\"%s\"}", component, oldShortcutId);
    }

    /**
     * dock上最近任务图标操作上报的key值为3022
     *
     * @param context context
     * @param shortcutInfo shortcutInfo
     * @param type 操作方式
     */
    public static void reportDockRecentIcon(Context context, ShortcutInfo shortcutInfo, IconOperation type) {
        if (context == null || shortcutInfo == null || type == null) {
            Logger.warn("PcReporter ", "reportDockRecentIcon input param is null.");
            return;
        }

        String componet = (shortcutInfo.getComponent() != null) ? shortcutInfo.getComponent().toString() : "";
        Intent intent = shortcutInfo.mIntent;
        String oldShortcutId = (intent != null) ? intent.getStringExtra("shortcut_id") : "";
        // Here the action code sits between the component and the shortcut id in the format, so
        // the arguments are ordered to match.
        LauncherReporter.reportData(context, 3022,
                "{\"componentName\":\"%s\", \"action\":%d, \"oldShortcutId\":\"%s\"}",
                componet, type.getCode(), oldShortcutId);
    }


    /**
     * 打开启动器成功
     *
     * @param context context
     */
    public static void startPcHomeLauncher(Context context, StartPcHomeLauncherResult type) {
        // StartPcHomeLauncherResult has only SUCCESS, so any report that gets past this check
        // carries 1.
        if (context == null || type == null) {
            Logger.warn("PcReporter ", "startPcHomeLauncher input param is null.");
            return;
        }

        LauncherReporter.reportData(context, 3025,
                "{\"launchStartResult\":%d}", type.getStartPcHomeLauncherResult());
    }

    /****************************定义的参数类******************************************/
    public enum HiSearchOpenMode {
        /**
         * Codes sent as "source" under the search key; the three open-mode enums share the same
         * codes but are separate types, so each report method accepts only its own.
         */
        CLICK(0), SHORTCUT_KEY(1);

        private HiSearchOpenMode(int type) {
            this.openMode = type;
        }

        public int getOpenMode() {
            return openMode;
        }

        private int openMode;
    }

    public enum RecentAppsOpenMode {
        /**
         * Codes sent as "source" when the recents page is opened.
         */
        CLICK(0), SHORTCUT_KEY(1);

        private RecentAppsOpenMode(int type) {
            this.openMode = type;
        }

        public int getOpenMode() {
            return openMode;
        }

        private int openMode;
    }

    public enum AppListOpenMode {
        /**
         * Codes sent as "source" when the all-apps page is opened.
         */
        CLICK(0), SHORTCUT_KEY(1);

        private AppListOpenMode(int type) {
            this.openMode = type;
        }

        public int getOpenMode() {
            return openMode;
        }

        private int openMode;
    }

    public enum StartPcHomeLauncherResult {
        /**
         * The single result code sent as "launchStartResult".
         */
        SUCCESS(1);

        private StartPcHomeLauncherResult(int result) {
            this.result = result;
        }

        public int getStartPcHomeLauncherResult() {
            return result;
        }

        private int result;
    }

    public enum CurrentTaskRemoveMode {
        /**
         * Codes sent as "source" when a task is removed from the recents page.
         */
        UP_SLIDE(0), CLICK(1);

        private CurrentTaskRemoveMode(int mode) {
            this.removeMode = mode;
        }

        public int getRemoveMode() {
            return removeMode;
        }

        private int removeMode;
    }

    public enum RemoveAppOutDockMode {
        /**
         * Codes sent as "source" when an app leaves the pinned dock: by dragging it out or through
         * the right-click menu.
         */
        DRAG(0), RIGHT_MENU_CLICK(1);

        private RemoveAppOutDockMode(int mode) {
            this.removeMode = mode;
        }

        public int getRemoveMode() {
            return removeMode;
        }

        private int removeMode;
    }

    public enum IconOperation {
        /**
         * Codes sent as "action" for operations on the dock's recent-task icons.
         */
        INIT(0), ADD(1), REMOVE(2);

        private IconOperation(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private int code;
    }
}
