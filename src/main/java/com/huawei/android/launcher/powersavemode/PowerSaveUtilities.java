/*
 * Answers two fixed membership questions for power-save mode: whether an activity component is one
 * of a set of calling, messaging and email entry points that may show an unread mark, and whether
 * a package name belongs to a set of apps to hide. Both sets are static lists filled once in the
 * static initializer and never changed by the shown code. The two public checks only read these
 * lists, so callers need no setup or instance.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.ComponentName;

import java.util.ArrayList;

public final class PowerSaveUtilities {
    private static final ComponentName CALL_COMPONENTNAME = new ComponentName("com.android.contacts",
            "com.android.contacts.activities.DialtactsActivity");

    private static final String HIDE_SETTINGS_APK = "com.android.settings";

    private static final String HIDE_HWSYSTEMANAGER_APK = "com.huawei.systemmanager";

    private static final ComponentName MMS_COMPONENTNAME = new ComponentName("com.android.mms",
            "com.android.mms.ui.ConversationList");

    private static final String HIDE_THENEMANAGER_APK = "com.huawei.android.thememanager";

    private static final String HIDE_RIDEMODE_APK = "com.huawei.ridemode";

    private static ArrayList<ComponentName> suportMarkList = new ArrayList<>(8);

    private static ArrayList<String> needHideApkList = new ArrayList<>(8);

    /**
     * Pairs the contacts package with the messaging class name. ComponentName equality compares
     * both package and class, so this combination needs its own entry and is not covered by
     * MMS_COMPONENTNAME.
     */
    private static final ComponentName CONTACTS_MMS_COMPONENTNAME = new ComponentName("com.android.contacts",
            "com.android.mms.ui.ConversationList");

    private static final ComponentName EMAIL_COMPONENTNAME = new ComponentName("com.android.email",
            "com.android.email.activity.Welcome");

    private static final ComponentName GOOGLE_MMS_COMPONENTNAME = new ComponentName("com.google.android.apps.messaging",
            "com.google.android.apps.messaging.ui.ConversationListActivity");

    private static final ComponentName DIALER_COMPONENTNAME = new ComponentName("com.android.dialer",
            "com.android.dialer.DialtactsActivity");

    private static final ComponentName MSG_COMPONENTNAME = new ComponentName("com.nttdocomo.android.msg",
            "com.nttdocomo.android.msg.SplashScreenActivity");

    private static final ComponentName CALL_COMPONENTNAME_NEW = new ComponentName("com.huawei.contacts",
            "com.android.contacts.activities.DialtactsActivity");

    private static final ComponentName CONTACTS_COMPONENTNAME_NEW = new ComponentName("com.huawei.contacts",
            "com.android.mms.ui.ConversationList");

    static {
        // Order has no effect, since lookups only use contains.
        suportMarkList.add(CALL_COMPONENTNAME);
        suportMarkList.add(MMS_COMPONENTNAME);
        suportMarkList.add(CONTACTS_MMS_COMPONENTNAME);
        suportMarkList.add(EMAIL_COMPONENTNAME);
        suportMarkList.add(GOOGLE_MMS_COMPONENTNAME);
        suportMarkList.add(DIALER_COMPONENTNAME);
        suportMarkList.add(MSG_COMPONENTNAME);
        suportMarkList.add(CALL_COMPONENTNAME_NEW);
        suportMarkList.add(CONTACTS_COMPONENTNAME_NEW);
        needHideApkList.add(HIDE_SETTINGS_APK);
        needHideApkList.add(HIDE_HWSYSTEMANAGER_APK);
        needHideApkList.add("com.huawei.vassistant");
        needHideApkList.add("com.huawei.hiassistantoversea");
        needHideApkList.add(HIDE_THENEMANAGER_APK);
        needHideApkList.add(HIDE_RIDEMODE_APK);
    }

    private PowerSaveUtilities() {

    }

    /**
     * Searches the list linearly with ComponentName.equals, so both package and class must match
     * exactly. A null argument matches nothing and returns false.
     */
    public static boolean isSupportPowerUnread(ComponentName componentName) {
        return suportMarkList.contains(componentName);
    }

    /**
     * Takes a package name, not a full component. The match is exact, case-sensitive String
     * equality, so a class name or a package prefix returns false.
     */
    public static boolean isNeedHideAPK(String component) {
        return needHideApkList.contains(component);
    }
}
