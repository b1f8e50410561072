package com.huawei.android.launcher;

import android.content.ComponentName;
import android.net.Uri;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    /**
     * The online apps that removable icons pair with a local app (RemovableIconDeepLinkDataSource):
     * while removable icons are off, they are not uninstalled from the home screen.
     */
    public static final class UninstallableSafeList {
        private static final List<String> UNINSTALL_SAFE_LIST = Collections.unmodifiableList(Arrays.asList(
                "com.huawei.music", "com.huawei.himovie", "com.huawei.hwireader", "com.huawei.hwread.al",
                "com.huawei.hwread.dz"));

        private UninstallableSafeList() {
        }

        public static List<String> getUninstallSafeList() {
            return UNINSTALL_SAFE_LIST;
        }
    }

    /**
     * The apps that a batch uninstall leaves in place: the same apps as UninstallableSafeList.
     */
    public static final class BatchUninstallableSafeList {
        private BatchUninstallableSafeList() {
        }

        public static boolean contains(String packageName) {
            return UninstallableSafeList.getUninstallSafeList().contains(packageName);
        }
    }

    /**
     * Activity class names whose app info is not looked up on its own (the activity is not the entry of
     * an app of its own): the PC model resolves their intents directly even in safe mode or when the
     * title is to be translated. This build knows of no such activity, so the list is empty.
     */
    public static final class UnIndependentApkList {
        private UnIndependentApkList() {
        }

        public static List<String> getUnIndependentApkList() {
            return Collections.emptyList();
        }
    }
}
