package com.huawei.android.launcher.homemoresettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The assistant screen (hiboard) switch of the home settings, and whether the installed assistant
 * takes service cards (its meta-data "support_add_fa").
 */
public final class HomeMoreSettingsUtils {
    private static final String TAG = "HomeMoreSettingsUtils";

    private static final String HIBOARD_PACKAGE = "com.huawei.intelligent";

    private static final String META_SUPPORT_ADD_FA = "support_add_fa";

    private static final String PREFS = "LAUNCHER_SETTINGS";

    private static final String KEY_SUPPORT_ADD_FA = "is_support_add_fa_to_hiboard";

    private static final String KEY_UPDATE_DONE = "is_update_fa2_hiboard_done";

    private static final Map<String, HiboardSwitchChangeCallback> LISTENERS = new ConcurrentHashMap<>();

    private static volatile boolean sIsSupportAddFaToHiboard;

    /**
     * A page that follows the assistant switch while it is shown.
     */
    public interface HiboardSwitchChangeCallback {
        /**
         * The installed assistant started or stopped taking service cards.
         *
         * @param isSupportAddFa whether it takes them now
         */
        void refreshUi(boolean isSupportAddFa);
    }

    private HomeMoreSettingsUtils() {
    }

    private static SharedPreferences prefs() {
        return LauncherApplication.getActiveInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Whether the installed assistant takes service cards, as last checked.
     */
    public static boolean isSupportAddFaToHiboard() {
        return sIsSupportAddFaToHiboard;
    }

    /**
     * Whether the assistant took service cards when it was last checked, in an earlier run.
     */
    public static boolean isSupportAddFaToHiBoard() {
        return prefs().getBoolean(KEY_SUPPORT_ADD_FA, false);
    }

    public static boolean getIsUpdateFa2HiboardDone() {
        return prefs().getBoolean(KEY_UPDATE_DONE, false);
    }

    /**
     * Checks the installed assistant again (at start and when it is installed or updated).
     */
    public static void updateIsSupportAddFa2Hiboard() {
        boolean isSupport = false;
        try {
            ApplicationInfo info = LauncherApplication.getActiveInstance().getPackageManager()
                    .getApplicationInfo(HIBOARD_PACKAGE, PackageManager.GET_META_DATA);
            isSupport = info.metaData != null && info.metaData.getBoolean(META_SUPPORT_ADD_FA, false);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(TAG, "hiboard not installed");
        }
        boolean isChanged = sIsSupportAddFaToHiboard != isSupport;
        sIsSupportAddFaToHiboard = isSupport;
        if (isChanged) {
            for (HiboardSwitchChangeCallback callback : LISTENERS.values()) {
                callback.refreshUi(isSupport);
            }
        }
        prefs().edit().putBoolean(KEY_SUPPORT_ADD_FA, isSupport).putBoolean(KEY_UPDATE_DONE, true).apply();
    }

    /**
     * Stores the assistant switch where the settings page reads it: "piflow_mine_state" when the
     * assistant takes cards, else "piflow_news_state".
     */
    public static void setHiboardState(boolean isOpen) {
        String key = isSupportAddFaToHiboard() ? "piflow_mine_state" : "piflow_news_state";
        try {
            android.provider.Settings.Secure.putString(LauncherApplication.getActiveInstance().getContentResolver(),
                    key, String.valueOf(isOpen));
        } catch (SecurityException e) {
            Logger.warn(TAG, "setHiboardState failed: " + e.getMessage());
        }
    }

    /**
     * The normal and the simple launcher share one assistant switch.
     */
    public static void makeSureHiboardSwitchStatusSameInTwoLauncherMode(boolean isOpen) {
        Settings.setHiboardState(isOpen, false, TAG);
        Settings.setHiboardState(isOpen, true, TAG);
    }

    public static void registerListener(String key, HiboardSwitchChangeCallback callback) {
        if (key != null && callback != null) {
            LISTENERS.put(key, callback);
        }
    }

    public static void unregister(String key) {
        if (key != null) {
            LISTENERS.remove(key);
        }
    }
}
