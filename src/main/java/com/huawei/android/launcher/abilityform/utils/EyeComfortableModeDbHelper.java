/*
 * Both methods fall back to Launcher.getLauncher() when the context is null. getModeStatus returns
 * 0 when the "eyes_protection_mode" key has never been written.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.Launcher;

/**
 * Reads and writes the eye protection mode in the system settings
 */
public class EyeComfortableModeDbHelper extends BaseSystemSwitchHelper {
    @Override
    public int getModeStatus(Context context) {
        Context ctx = context;

        if (ctx == null) {
            ctx = Launcher.getLauncher();
        }

        return Settings.System.getInt(ctx.getContentResolver(), "eyes_protection_mode", 0);
    }

    @Override
    public void setModeStatus(Context context, int state) {
        Context ctx = context;

        if (ctx == null) {
            ctx = Launcher.getLauncher();
        }

        Settings.System.putInt(ctx.getContentResolver(), "eyes_protection_mode", state);
    }
}
