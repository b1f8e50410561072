/*
 * Removes shortcut entries whose app now has a launchable activity and a matching placeholder icon
 * on the home screen, and swaps each placeholder for the app's real icon. Package names are also
 * kept as a semicolon-terminated string in the launcher's private preferences.
 * addInstallReplaceShortcut appends to that string, and the replacement path prunes a package from
 * it once the package has been swapped. Every entry point is gated by a system property read once
 * when the class loads, so with it off no preferences or icons are touched.
 */
package com.huawei.launcher.cust.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.followcountry.AutoInstallModel;
import com.huawei.launcher.cust.followcountry.FollowCountryUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * shortcut replace helper
 */
public class ShortcutReplaceHelper {
    /**
     * Read once at class initialization with false as the default; because the field is static
     * final, a later change to the property is not seen by the running process.
     */
    public static final boolean IS_INSTALL_REPLACE_SHORTCUT =
        SystemPropertiesEx.getBoolean("hw_mc.launcher.install_replace_shortcut", false);

    /**
     * add install replace shortcut to sharePreference
     * @param packageName  add app is pre-installed, app pkgName
     */
    public static void addInstallReplaceShortcut(String packageName) {
        if (!IS_INSTALL_REPLACE_SHORTCUT) {
            return;
        }
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.warn("ShortcutReplaceHelper", "context is null or packageName is empty!");
            return;
        }
        // getInstallReplaceShortcut returns "" rather than null, so the concatenation below never
        // produces the text "null".
        String replaceShortcut = getInstallReplaceShortcut();
        Logger.info("ShortcutReplaceHelper",
            "add install replace shortcut, packageName = " + packageName + ", replaceShortcut = " + replaceShortcut);
        SharedPreferences prefs =
            context.getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Entries are stored with a semicolon after each name: adding "com.a" to "" stores
        // "com.a;", then adding "com.b" stores "com.a;com.b;". A name already present rewrites the
        // unchanged string.
        editor.putString(
            "app_install_replace_shortcut",
            replaceShortcut.contains(packageName) ? replaceShortcut : (replaceShortcut + packageName + ";"));
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    private static void removeInstallReplaceShortcut(String packageName) {
        if (!IS_INSTALL_REPLACE_SHORTCUT) {
            return;
        }
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.warn("ShortcutReplaceHelper", "context is null or packageName is empty!");
            return;
        }
        String replaceShortcut = getInstallReplaceShortcut();
        Logger.info("ShortcutReplaceHelper",
            "remove install replace shortcut, packageName = " + packageName + ", replaceShortcut = " + replaceShortcut);
        // Writes only when there is something to remove, so a name that is absent leaves the
        // preferences untouched.
        if (!TextUtils.isEmpty(replaceShortcut) && replaceShortcut.contains(packageName)) {
            // Removes the name together with its terminator, for example "com.a;com.b;" without
            // "com.b" becomes "com.a;".
            replaceShortcut = replaceShortcut.replace(packageName + ";", "");
            SharedPreferences prefs =
                context.getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("app_install_replace_shortcut", replaceShortcut);
            editor.apply();
        }
    }

    /**
     * Falls back to "" when there is no active launcher instance or no stored value, so callers
     * can use contains and concatenation without null checks.
     */
    private static String getInstallReplaceShortcut() {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return "";
        } else {
            SharedPreferences prefs =
                context.getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
            return prefs.getString("app_install_replace_shortcut", "");
        }
    }

    /**
     * Check to see whether the shortcuts exists in the replace shortcut list
     *
     * @param shortcutInfos The shortcutInfos to check
     */
    public static void checkReplaceShortcut(List<ShortcutInfo> shortcutInfos) {
        if (!IS_INSTALL_REPLACE_SHORTCUT || CollectionUtil.isListEmpty(shortcutInfos)) {
            return;
        }
        // Matches are collected into a separate list and removed afterwards, because removing from
        // shortcutInfos inside the for-each would throw ConcurrentModificationException. The
        // caller's list must therefore be mutable.
        List<ShortcutInfo> list = new CopyOnWriteArrayList<>();
        for (ShortcutInfo info : shortcutInfos) {
            if (isAppInstallReplace(info.getInfoPackageName())) {
                list.add(info);
            }
        }
        shortcutInfos.removeAll(list);
    }

    /**
     * Returns true only when the package has at least one launchable activity for the current user
     * and findItemView locates an existing icon view for it. Before returning true it has already
     * scheduled the icon swap, updated the item through FollowCountryUtil and dropped the package
     * from the stored list.
     */
    private static boolean isAppInstallReplace(String packageName) {
        LauncherApplication activeInstance = LauncherApplication.getActiveInstance();
        List<LauncherActivityInfoCompat> launchActvities = LauncherAppsCompat.getInstance(activeInstance).
            getActivityList(packageName, UserHandleCompat.myUserHandle());
        if (CollectionUtil.isListEmpty(launchActvities)) {
            return false;
        }
        BubbleTextView view = AutoInstallModel.findItemView(packageName, true);
        if (view == null) {
            return false;
        }
        // Only the first launchable activity is used; realInfo is null when generateShortcutInfo
        // yields nothing.
        ShortcutInfo realInfo = AutoInstallModel.generateShortcutInfo(launchActvities.get(0)).orElse(null);

        // Replace preOccupied ShortCut View with the real ShortCut
        LauncherModel.getHandler().post(() -> {
            Logger.info("ShortcutReplaceHelper", "Update pre-occupied view to real view: " + packageName);
            AutoInstallModel.updateIconsAndDatabase(LauncherApplication.getActiveInstance(),
                view,
                realInfo,
                launchActvities.get(0));
        });
        FollowCountryUtil.updateShortcutItemToApp(activeInstance, packageName);
        removeInstallReplaceShortcut(packageName);
        return true;
    }
}
