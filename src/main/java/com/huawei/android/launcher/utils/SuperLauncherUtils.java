/*
 * Reads and writes a switch kept in Settings.Secure, where 0 means on and -1 means off. It also
 * writes 0 to a projection setting, turns Wi-Fi on if it is off, notifies observers of a content
 * URI that carries two package names in its query, and keeps a notify-times count in private
 * SharedPreferences. Each helper is a separate static method with no call order. The three switch
 * helpers share one key and return false or do nothing when
 * SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE is false.
 */
package com.huawei.android.launcher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;

public class SuperLauncherUtils {
    private static final String TAG = "SuperLauncherUtils";

    /**
     * Key in Settings.Secure that isSuperLauncherSwitchOpen, setSwitchStatus and getSwitchStatus
     * all use.
     */
    private static final String SUPER_LAUNCHER_SWITCH = "super_launcher_switch";

    private static final int SWITCH_ON = 0;

    private static final int SWITCH_OFF = -1;

    private static final String PROJECTION_BUSINESS_CHANGED = "latest_car_projection_business";

    private static final String WECHAT = "com.tencent.mm";

    private static final String QQ = "com.tencent.mobileqq";

    private static final String EXTRA_PACKAGES_ENABLE_HEADS_UP = "extra_packages_enable_heads_up";

    private static final String WHITE_LIST_NOTIFY_LIMIT_TIMES_PREFS_NAME = "com.huawei.android.super.launcher.prefs";

    private static final String WHITE_LIST_NOTIFY_LIMIT_TIMES = "white_list_notify_limit_times";

    private static final String AUTHORITY = "com.huawei.android.launcher.super_launcher_source_signature";

    /**
     * Returns true only when support is on and the stored value equals SWITCH_ON; if the setting
     * was never written, the default 0 equals SWITCH_ON, so an unset switch counts as open.
     */
    public static boolean isSuperLauncherSwitchOpen(Context context) {
        if (context == null || !SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE) {
            return false;
        }
        int defaultStatus = 0;
        int superLauncherSwitchIntStatus = Settings.Secure.getInt(
                context.getContentResolver(), SUPER_LAUNCHER_SWITCH, defaultStatus);
        return superLauncherSwitchIntStatus == SWITCH_ON;
    }

    // 外部存储中的副屏显示状态， 0为打开，-1为关闭
    public static void setSwitchStatus(ContentResolver cr, boolean status) {
        // When support is off, nothing is written and the stored value stays as it was.
        if (cr == null || !SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE) {
            return;
        }
        Settings.Secure.putInt(cr, SUPER_LAUNCHER_SWITCH,
                status ? SWITCH_ON : SWITCH_OFF);
    }

    /**
     * Gives the same answer as isSuperLauncherSwitchOpen but takes a ContentResolver; any stored
     * value but 0, for example -1 or 1, gives false.
     */
    public static boolean getSwitchStatus(ContentResolver cr) {
        if (cr == null || !SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE) {
            return false;
        }

        return Settings.Secure.getInt(cr, SUPER_LAUNCHER_SWITCH, SWITCH_ON) == SWITCH_ON;
    }

    /**
     * Uses the application context from SuperLauncherConfig and does nothing while it is null; the
     * boolean from putInt is only logged.
     */
    public static void setSuperLauncherConnected() {
        Context context = SuperLauncherConfig.getAppContext();
        if (context == null) {
            return;
        }
        boolean result = Settings.Secure.putInt(context.getContentResolver(), PROJECTION_BUSINESS_CHANGED,
                0);
        Logger.info(TAG, "setSuperLauncherUsed: " + result);
    }

    public static void enableWifi() {
        Context ctx = SuperLauncherConfig.getAppContext();
        if (ctx == null) {
            return;
        }
        WifiManager wifiManager = ctx.getSystemService(WifiManager.class);
        // Calls setWifiEnabled only when Wi-Fi is off, and does nothing if the WifiManager is
        // null.
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public static void notifyHeadsUpPackagesChanged(Context context) {
        if (context == null) {
            Logger.warn(TAG, "notifyHeadsUpPackagesChanged context==null");
            return;
        }
        // Every package name is followed by ';', the last one too, so the value reads
        // "name;name;".
        String string = WECHAT + ";" + QQ + ";";
        // Puts the package list into the query of PACKAGES_ENABLE_HEADS_UP_URI under
        // EXTRA_PACKAGES_ENABLE_HEADS_UP. Uri.Builder encodes the value.
        Uri uriHan = Constants.PACKAGES_ENABLE_HEADS_UP_URI.buildUpon()
                .appendQueryParameter(EXTRA_PACKAGES_ENABLE_HEADS_UP, string)
                .build();
        // No data is written to any provider; the list reaches observers only through this URI,
        // and a null observer excludes none of them.
        context.getContentResolver().notifyChange(uriHan, null);
    }

    /**
     * Overwrites any earlier count; commit writes at once on the calling thread, and its boolean
     * result is not used.
     */
    public static void setNotifyTimes(Context context, int notifyTimes) {
        if (context == null) {
            Logger.err(TAG, "setNotifyTimesToSp, context or key is null");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(WHITE_LIST_NOTIFY_LIMIT_TIMES_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(WHITE_LIST_NOTIFY_LIMIT_TIMES, notifyTimes);
        editor.commit();

    }

    /**
     * Returns defaultValue when context is null or when no count has been stored yet.
     */
    public static int getNotifyTimes(Context context, int defaultValue) {
        if (context == null) {
            Logger.err(TAG, "getNotifyTimesFromSp, context is null");
            return defaultValue;
        }
        SharedPreferences pref = context.getSharedPreferences(WHITE_LIST_NOTIFY_LIMIT_TIMES_PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(WHITE_LIST_NOTIFY_LIMIT_TIMES, defaultValue);
    }

    /**
     * ROOT_URI must stay declared before PACKAGES_ENABLE_HEADS_UP_URI because the second is built
     * from the first in static initialisation.
     */
    public static class Constants {

    /**
     * uri相关的字段定义
     */
    public final static Uri ROOT_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .build();

    /**
     * 允许浮动通知的应用列表uri
     */
    public final static Uri PACKAGES_ENABLE_HEADS_UP_URI = ROOT_URI.buildUpon()
            .path("packages_enable_heads_up")
            .build();
    }
}
