package com.huawei.android.launcher;

import android.content.ComponentName;
import android.net.Uri;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Components of the launcher's own home activities: one home is enabled at a time, and the enabled
 * one tells the home type. The phone and messaging apps. Also the provider of the HiFolder app that the launcher hands data to.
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

    /**
     * The phone and messaging apps, hidden on devices without telephony.
     */
    public static final ComponentName CALL_COMPONENT_NAME_NEW =
            new ComponentName("com.android.dialer", "com.android.dialer.main.impl.MainActivity");

    public static final ComponentName CALL_COMPONENT_NAME_OLD =
            new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");

    public static final ComponentName MMS_COMPONENT_NAME = new ComponentName("com.android.messaging",
            "com.android.messaging.ui.conversationlist.ConversationListActivity");

    /**
     * The home screen's settings activity and its alias.
     */
    public static final ComponentName HOME_MORE_SETTINGS =
            new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".HomeMoreSettings");

    public static final ComponentName HOME_MORE_SETTINGS_ALIAS =
            new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".HomeMoreSettingsAlias");

    public static final Uri HIFOLDER_URI = Uri.parse("content://com.huawei.hifolder.provider");

    /**
     * Whether apps are sorted into app types (the app market's categories) for same-type folders.
     */
    public static final boolean IS_SUPPORT_APP_CLASSIFY =
            SystemPropertiesEx.getBoolean("ro.config.launcher_app_classify", true);

    private LauncherConstants() {
    }
}
