/*
 * Restores the launcher's home "more settings" to their defaults when a broadcast with the
 * restore-default-settings action arrives. onReceive drops null arguments and any other action,
 * then resetHomeMoreSetting writes defaults into two private SharedPreferences files and mirrors
 * each value into the matching Settings setter. It ends by asking IconSettingsHelper to reload.
 */
package com.huawei.android.launcher.homemoresettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * This broadcast receiver is used to reset Home More Setting
 */
public class ResetSettings extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // Only this action triggers a reset, so the receiver ignores any other broadcast it is
        // registered for.
        if (!"com.android.huawei.RESTORE_DEFAULT_SETTINGS".equals(intent.getAction())) {
            return;
        }
        Logger.ii("ResetHomeSetting ", "ResetHomeSetting receive broadcast to reset");
        resetHomeMoreSetting();
    }

    private void resetHomeMoreSetting() {
        // The reset uses the running launcher's application context, not the receiver's; if there
        // is none, it logs and leaves every preference unchanged.
        Context application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.warn("ResetHomeSetting ", "resetHomeMoreSetting application is null");
            return;
        }

        // reset the default value of auto arrange to boolean false
        SharedPreferences prefs = application.getSharedPreferences(
                "com.huawei.android.launcher_preferences", Context.MODE_PRIVATE);
        Editor e = prefs.edit();
        e.putBoolean("auto_align", false);
        e.commit();

        // reset the default value of all homemore setting which contains booleanValue
        SharedPreferences sharedPreference = application.getSharedPreferences(
                "LAUNCHER_SETTINGS", Context.MODE_PRIVATE);

        Editor editor = sharedPreference.edit();
        boolean homeLock = false;

        // Home lock defaults to on only in factory mode. The one value goes to both the normal and
        // simple-mode keys and to Settings for indices 0 and 5.
        if (RoPropConstant.IS_FACTORY_MODE) {
            homeLock = true;
        }
        editor.putBoolean("HOME_LOCK_SWITCH", homeLock);
        editor.putBoolean("SIMPLE_HOME_LOCK_SWITCH", homeLock);
        Settings.setHomeLock(homeLock, 0);
        Settings.setHomeLock(homeLock, 5);

        // the default value of cyclic scroll is off.
        editor.putBoolean("CYCLE_SCROLL_ENABLE", false);
        editor.putBoolean("SIMPLE_CYCLE_SCROLL_ENABLE", false);

        Settings.setCycleScrollEnable(false);
        Settings.setSimpleCycleScrollEnable(false);


        // The rotate check is written only when the rotate option is shown, and then it follows
        // the auto-rotate default; otherwise the stored value is left as it was.
        if (Settings.getLauncherRotateShow()) {
            if (Settings.getAutoRotateDefaultOn()) {
                editor.putBoolean("LAUNCHER_ROTATE_CHECK_SHARE_PRE", true);
                Settings.setReadLauncherRotateCheckValue(true);
            } else {
                editor.putBoolean("LAUNCHER_ROTATE_CHECK_SHARE_PRE", false);
                Settings.setReadLauncherRotateCheckValue(false);
            }
        }


        editor.putBoolean("SHOW_RECENT_CHECK_SHARE_PRE", true);
        Settings.setReadShowRecentCheckValue(true);

        editor.putBoolean("FA_SETTINGS_HORIZONTAL_BAR", true);
        Settings.setFaReminderValue(true);

        // The simple-mode feed switch resets to off and the normal one to on. Each is paired with
        // a setHiboardState call carrying the same value, a flag that is true for the simple
        // entry, and its own tag.
        editor.putBoolean("SIMPLE_PIFLOW_NEWS_SWITCH", false);
        Settings.setHiboardState(Boolean.FALSE, true, "resetHomeMoreSetting");
        editor.putBoolean("PIFLOW_NEWS_SWITCH", true);
        Settings.setHiboardState(Boolean.TRUE, false, "resetHomeMoreSetting1");

        // Settings already holds the new values before this single commit persists the whole
        // batch.
        editor.commit();

        IconSettingsHelper.setCurrentProgress(25);
        IconSettingsHelper.checkReload();
    }
}
