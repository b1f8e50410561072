/*
 * Keeps one process-wide record of the current power mode. initPowerMode seeds it from the system
 * setting, and powerModeChanged then overwrites it from broadcasts. Modes are 1 for save, 2 for
 * normal and 3 for performance, and only 3 makes isPerformanceMode return true.
 */
package com.huawei.android.launcher.powermode;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;

public class PowerModeManager {
    /**
     * Stays at normal (2) until initPowerMode or a broadcast sets it.
     */
    private int mCurrentPowerMode = 2;

    private PowerModeManager() {
    }

    public static synchronized PowerModeManager getInstance() {
        return PowerModeManagerHolder.sInstance;
    }

    public void initPowerMode(Context context) {
        if (context == null) {
            return;
        }
        // smartMode 4:save, 5:performance, others:normal
        int smartMode = Settings.System.getInt(context.getContentResolver(), "SmartModeStatus", 2);
        // Example: setting value 5 maps to 3, so isPerformanceMode turns true; value 4 maps to 1,
        // and any other value maps to 2.
        mCurrentPowerMode = smartMode2PowerMode(smartMode);
        Logger.info("PowerModeManager ", "Power mode current:" + mCurrentPowerMode);
    }

    public void powerModeChanged(int state) {
        Logger.info("PowerModeManager ",
                "Power mode changed. ori:" + mCurrentPowerMode + " new:" + state);
        // The broadcast state is stored as it arrives, with no mapping, unlike the setting value
        // read in initPowerMode.
        mCurrentPowerMode = state;
    }

    public boolean isPerformanceMode() {
        return mCurrentPowerMode == 3;
    }

    private int smartMode2PowerMode(int smartMode) {
        switch (smartMode) {
            case 4:
                return 1;
            case 5:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * The holder class creates the single instance when it is first used, guarded by class
     * loading.
     */
    private static class PowerModeManagerHolder {
        private static PowerModeManager sInstance = new PowerModeManager();
    }
}
