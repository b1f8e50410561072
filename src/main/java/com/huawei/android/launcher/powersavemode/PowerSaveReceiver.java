/*
 * Handles the system manager's power-mode change broadcast. It stores the broadcast's
 * emergency-mode extra in private preferences. When the mode value is 3 and the
 * "sys.super_power_save" property is true, it enables the power save home component and starts it.
 * Static helpers read that property, disable the power save home, announce the mode start to the
 * launcher package, and expose a process-wide flag recording whether entry succeeded. The flag is
 * set when entry succeeds and cleared when entry fails or when disableLimitPowerModeHome disables
 * the home.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.launcher.HomeSwitcher;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;

public class PowerSaveReceiver extends BroadcastReceiver {
    public static final String ACTION_HWSYSTEMMANAGER_CHANGE_POWERMODE =
        "huawei.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE";

    public static final String ACTION_HWSYSTEMMANAGER_SHUTDOWN_LIMIT_POWERMODE =
        "huawei.intent.action.HWSYSTEMMANAGER_SHUTDOWN_LIMIT_POWERMODE";

    public static final String ACTION_POWERMODE_STARTED =
        "com.huawei.android.launcher.ACTION_STARTED_POWER";

    public static final String ACTION_POWERMODE_EIXT =
        "com.huawei.android.launcher.ACTION_EXIT_POWER";

    private static final String POWER_SAVE_MODE = "power_mode";

    /**
     * Power mode value that, together with the system property, triggers entry into the power save
     * home.
     */
    private static final int POWER_SAVE_MODE_ON = 3;

    private static final String TAG = "PowerSaveReceiver";

    private static final String EMERGENCY_MODE = "emergency_mode";

    /**
     * Default used when the power mode extra is missing; it never matches POWER_SAVE_MODE_ON.
     */
    private static final int UNKNOWN_POWER_MODE = -1;

    private static final int DEFAULT_EMERGENCY_MODE = 0;

    /**
     * Static, so the flag is shared by all callers in the process and starts false in a new
     * process.
     */
    private static boolean sIsEnterPowerSaveMode = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Logger.err(TAG, "onReceive: intent is null or action is null");
            return;
        }

        if (ACTION_HWSYSTEMMANAGER_CHANGE_POWERMODE.equals(intent.getAction())) {
            int powerMode = IntentUtils.getIntentIntExtra(intent, POWER_SAVE_MODE, UNKNOWN_POWER_MODE);
            int emergencyMode = IntentUtils.getIntentIntExtra(intent, EMERGENCY_MODE, DEFAULT_EMERGENCY_MODE);
            // Stored on every change broadcast, before the power mode is checked, so it is
            // recorded even when no entry happens. A missing extra stores 0.
            putEmergencyMode(context, emergencyMode);
            Logger.info(TAG, String.format(Locale.ENGLISH, "onReceive: ACTION_HWSYSTEMMANAGER_CHANGE_POWERMODE, "
                + "powerMode is %d, emergencyMode = %d", powerMode, emergencyMode));
            // Both conditions are needed: the intent's mode value alone does not trigger entry
            // unless the system property is also true.
            if (powerMode == POWER_SAVE_MODE_ON && isLimitPowerModeOn()) {
                enterLimitPowerModeHome(context);
            }
        }
    }

    /**
     * Determines whether the power saving mode is on.
     *
     * @return true indicates that the power saving mode is enabled;
     * false indicates that the power saving mode is disabled.
     */
    public static boolean isLimitPowerModeOn() {
        // The property is read with false as the default when it is unset.
        boolean powerSave = SystemPropertiesEx.getBoolean("sys.super_power_save", false);
        Logger.info(TAG, String.format(Locale.ENGLISH, "isLimitPowerModeOn:%b", powerSave));
        return powerSave;
    }

    private static void enterLimitPowerModeHome(Context context) {
        try {
            Logger.info(TAG, "enterLimitPowerModeHome");
            ComponentName component = LauncherConstants.POWER_SAVE_COMPONENT;
            // Any exception from enabling the component or starting the activity is caught and
            // leaves the flag false.
            HomeSwitcher.enableLauncherType(context, component);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(component);
            context.startActivity(intent);
            // The flag is set only after startActivity returns without throwing.
            sIsEnterPowerSaveMode = true;
        } catch (Exception e) {
            Logger.err(TAG, "enterLimitPowerModeHome error.");
            sIsEnterPowerSaveMode = false;
        }
    }

    /**
     * Disables the power saving home when the mode is off or when forced
     *
     * @param context the context of view
     * @param isShutdown whether to disable it even while the power saving mode is on
     */
    public static void disableLimitPowerModeHome(final Context context, boolean isShutdown) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "disableLimitPowerModeHome: forceExit is %b", isShutdown));
        // The home is disabled when the property is false or when isShutdown forces it. Otherwise
        // nothing changes and the flag keeps its value.
        if (!isLimitPowerModeOn() || isShutdown) {
            ComponentName component = LauncherConstants.POWER_SAVE_COMPONENT;
            HomeSwitcher.disableLauncherType(context, component);
            sIsEnterPowerSaveMode = false;
        }
    }

    /**
     * send broadcast to the launcher package when the power saving mode was started
     *
     * @param context the context for broadcast message
     */
    public static void sendPowerModeStarted(Context context) {
        if (context == null) {
            return;
        }
        Intent broadcastIntent = new Intent(ACTION_POWERMODE_STARTED);
        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage limits delivery of the broadcast to receivers in that package.
        broadcastIntent.setPackage("com.huawei.android.launcher");
        context.sendBroadcast(broadcastIntent);
    }

    private void putEmergencyMode(Context context, int emergencyMode) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("put_emergency_mode", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(EMERGENCY_MODE, emergencyMode);
        // commit writes synchronously, so the value is on disk before onReceive continues.
        edit.commit();
    }

    /**
     * used to get the flag whether has enter power save mode
     *
     * @return whether has enter power save mode
     */
    public static boolean isEnterPowerSaveMode() {
        return sIsEnterPowerSaveMode;
    }
}
