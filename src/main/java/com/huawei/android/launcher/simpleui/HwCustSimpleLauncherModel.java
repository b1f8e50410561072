/*
 * Keeps process-wide static flags that record a locale change, an app package change, a
 * date/time/zone change and a time tick. handleCustIntent sets the two time flags from broadcast
 * actions; the other two are set only through their setters. HwCustSimpleUILauncher.nsdProcessCase
 * reads these flags and clears the package and time flags once it has acted on them.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Intent;

import com.huawei.android.launcher.utils.Logger;

public class HwCustSimpleLauncherModel {
    private static boolean sIsNsdLocaleChanged = false;

    private static boolean sIsNsdAppPackageChanged = false;

    private static boolean sIsTimeRelateChanged = false;

    private static boolean sIsTimeTickChanged = false;

    /**
     * Private, so the class is used only through its static members.
     */
    private HwCustSimpleLauncherModel() {
        Logger.verbose("HwCustSimpleLauncherModel");
    }

    /**
     * Set whether locale is changed.
     */
    public static void setIsNsdLocaleChanged(boolean isNsdLocaleChanged) {
        sIsNsdLocaleChanged = isNsdLocaleChanged;
    }

    /**
     * Set whether app package is changed.
     */
    public static void setIsNsdAppPackageChanged(boolean isNsdAppPackageChanged) {
        sIsNsdAppPackageChanged = isNsdAppPackageChanged;
    }

    /**
     * Set whether date, time or time zone is changed.
     */
    public static void setIsTimeRelateChanged(boolean value) {
        sIsTimeRelateChanged = value;
    }

    /**
     * Set whether time ticked.
     */
    public static void setIsTimeTickChanged(boolean value) {
        sIsTimeTickChanged = value;
    }

    public static boolean isNsdLocaleChanged() {
        return sIsNsdLocaleChanged;
    }

    public static boolean isNsdAppPackageChanged() {
        return sIsNsdAppPackageChanged;
    }

    public static boolean isTimeRelateChanged() {
        return sIsTimeRelateChanged;
    }

    public static boolean isTimeTickChanged() {
        return sIsTimeTickChanged;
    }

    /**
     * Handle customization intent.
     */
    public static void handleCustIntent(String action) {
        // Date, time zone and time changes all set the same flag; a tick sets the separate tick
        // flag, and any other action, including null, is ignored.
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)) {
            setIsTimeRelateChanged(true);
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            setIsTimeTickChanged(true);
        }
    }
}
