/*
 * Decides and stores, per app and user, whether the launcher shows a badge for an icon, keeping
 * the switches in the launcher's private shared preferences. getKeyAsUser builds keys of the form
 * package|class|userId|suffix. getUnreadState and setUnreadState reduce any such key to its first
 * three parts plus _badge_key, so both read and write the same entry. getCheckStatus builds a key
 * for a shortcut and reports it checked only when a notification check succeeds. A plain key
 * without bars, such as the global badge_switch_state, gets _badge_key appended directly.
 */
package com.huawei.android.launcher.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;
import com.huawei.android.os.UserHandleEx;

public class BadgeIconSwitchPreference {
    /**
     * Shared static suffix appended by getKeyAsUser. It stays null until getCheckStatus first sets
     * it, and until then StringBuilder appends the text null.
     */
    private static String sSubkeySuffix;

    private static void setSubKeySuffix(String subkey) {
        sSubkeySuffix = subkey;
    }

    /**
     * A null user falls back to the current user. Example: component com.a/com.a.Main for user 0
     * gives com.a|com.a.Main|0|_badge_key once the suffix is set. A null component yields null,
     * which callers treat as having no key.
     */
    private static String getKeyAsUser(UserHandleCompat userHandle, ComponentName componentName) {
        if (userHandle == null) {
            userHandle = UserHandleCompat.myUserHandle();
        }
        int user = UserHandleEx.getIdentifier(userHandle.getUser());
        if (componentName != null) {
            StringBuilder stringBuilder = new StringBuilder(16);
            stringBuilder.append(componentName.getPackageName())
                .append("|")
                .append(componentName.getClassName())
                .append("|")
                .append(String.valueOf(user))
                .append("|")
                .append(sSubkeySuffix);
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Uses the same null-user fallback as getKeyAsUser but returns only the numeric id.
     */
    private static int getUserId(UserHandleCompat userHandle) {
        if (userHandle == null) {
            return UserHandleEx.getIdentifier(UserHandleCompat.myUserHandle().getUser());
        } else {
            return UserHandleEx.getIdentifier(userHandle.getUser());
        }
    }

    public static boolean getCheckStatus(Object object) {
        boolean checkBoxStatus;

        String keyBadgeAsUser = "";
        int userId = 0;
        ComponentName componentName = null;
        if (object instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) object;
            if (shortcutInfo.getIntent() != null) {
                // The key is built before setSubKeySuffix runs below, so on the very first call
                // its last part is the text null instead of _badge_key.
                keyBadgeAsUser = BadgeIconSwitchPreference
                    .getKeyAsUser(shortcutInfo.getUser(), shortcutInfo.getIntent().getComponent());
                boolean continuityActive = CloudFolderUtil.isContinuityActive(shortcutInfo);
                if (continuityActive) {
                    // For a continuity shortcut, the notification check uses a fixed folder
                    // package with the original class name, while the key keeps the shortcut's own
                    // package.
                    componentName = new ComponentName("com.huawei.hifolder",
                        shortcutInfo.getIntent().getComponent().getClassName());

                } else {
                    componentName = shortcutInfo.getIntent().getComponent();
                }
            }
            userId = getUserId(shortcutInfo.getUser());
        }
        // Non-shortcut objects, shortcuts without an intent and null components all leave the key
        // empty or null, so they report unchecked.
        if (TextUtils.isEmpty(keyBadgeAsUser)) {
            return false;
        }
        // 判断通知信息来判断该脚标数据是实际脚标还是假的数据，来显示是否勾选
        if (RightTopMarkUpdaterManager.checkNotificationState(
            CloneAppManager.getInstance().isCloneApp(componentName)
                ? CloneAppManager.replaceRealClassInComponent(componentName)
                : componentName, userId)) {
            // Clone components are first mapped through replaceRealClassInComponent for the check
            // above. When that check fails, the box shows unchecked whatever value is stored.
            setSubKeySuffix("_badge_key");
            checkBoxStatus = HomeMoreSettingsFragment.getCheckStatus(keyBadgeAsUser, true);
        } else {
            checkBoxStatus = false;
        }

        return checkBoxStatus;
    }

    /**
     * Reports whether the global switch has ever been stored, under badge_switch_state_badge_key,
     * which is the key setUnreadState writes for badge_switch_state.
     */
    public static boolean containsBadgeState(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preference = context.getSharedPreferences("com.huawei.android.launcher_preferences",
            Context.MODE_PRIVATE);
        return preference.contains("badge_switch_state" + "_badge_key");
    }

    public static boolean getUnreadState(String key) {
        return getUnreadState(LauncherApplication.getActiveInstance(), key);
    }

    public static boolean getUnreadState(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        // An unstored entry defaults to true for per-app keys but to false for the global
        // badge_switch_state key.
        boolean defaultValue = !TextUtils.equals("badge_switch_state", key);
        SharedPreferences preference = context.getSharedPreferences("com.huawei.android.launcher_preferences",
            Context.MODE_PRIVATE);
        String realKey;
        // split takes a regex, hence the escaped bar. Example: com.a|com.a.Main|0|null reads
        // com.a|com.a.Main|0|_badge_key, so the suffix part of the passed key never matters.
        if (key.contains("|")) {
            String[] keys = key.split("\\|");
            int keySize = 3;
            if (keys.length >= keySize) {
                realKey = keys[0] + "|" + keys[1] + "|" + keys[2] + "|_badge_key";
            } else {
                realKey = null;
            }
        } else {
            // Example: badge_switch_state reads badge_switch_state_badge_key, the same entry
            // containsBadgeState checks.
            realKey = key + "_badge_key";
        }
        return preference.getBoolean(realKey, defaultValue);
    }

    public static void setUnreadState(String key, boolean isChecked) {
        setUnreadState(LauncherApplication.getActiveInstance(), key, isChecked);
    }

    public static void setUnreadState(Context context, String key, boolean isChecked) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // Applies the same reduction as getUnreadState, split here into a prefix ending in a bar
        // plus the suffix appended below. A key with fewer than three parts is kept whole, so
        // badge_switch_state becomes badge_switch_state_badge_key.
        String[] keys = key.split("\\|");
        String realKey;
        int keySize = 3;
        if (keys.length >= keySize) {
            realKey = keys[0] + "|" + keys[1] + "|" + keys[2] + "|";
        } else {
            realKey = key;
        }
        SharedPreferences preference = context.getSharedPreferences("com.huawei.android.launcher_preferences",
            Context.MODE_PRIVATE);
        // commit writes synchronously, and its boolean result is ignored.
        preference.edit().putBoolean(realKey + "_badge_key", isChecked).commit();
    }
}
