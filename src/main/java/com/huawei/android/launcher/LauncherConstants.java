package com.huawei.android.launcher;

import android.content.ComponentName;

/**
 * Components of the launcher's own home activities: one home is enabled at a time, and the enabled
 * one tells the home type.
 */
public final class LauncherConstants {
    private static final String PACKAGE_NAME = "com.huawei.android.launcher";

    public static final ComponentName UNIHOME_COMPONENT =
            new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".unihome.UniHomeLauncher");

    public static final ComponentName DRAWERHOME_COMPONENT =
            new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".drawer.DrawerLauncher");

    public static final ComponentName NEWSIMPLEHOME_COMPONENT =
            new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".newsimpleui.NewSimpleLauncher");

    public static final ComponentName SIMPLEHOME_COMPONENT =
            new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".simpleui.SimpleUILauncher");

    public static final ComponentName POWER_SAVE_COMPONENT =
            new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".powersavemode.PowerSaveModeLauncher");

    private LauncherConstants() {
    }
}
