/*
 * Launches an app named in the system setting auto_start_pkgcls once, and records the launch in
 * the global setting controlled_app_launched so that later checks skip it.
 * mIsControlledAppLaunched caches every negative outcome in memory, so once it is set, canStart
 * returns false without reading settings again.
 */
package com.huawei.launcher.cust.startup;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Industry controlled app start helper.
 */
public class IndustryControlAppStartHelper extends AbsStartupHelper {
    /**
     * Once true, this instance never starts its app again.
     */
    private boolean mIsControlledAppLaunched = false;

    @Override
    public boolean canStart(Context context) {
        if (context == null) {
            return false;
        }
        if (mIsControlledAppLaunched) {
            return false;
        }
        // A missing or malformed setting also latches the flag, so a component configured later is
        // not picked up by this instance.
        if (!getStartComponentName(context).isPresent()) {
            mIsControlledAppLaunched = true;
            Logger.info("IndustryControlAppStartHelper", "canStart controlled not config");
            return false;
        }
        String appLaunchedStr = Settings.Global
                .getString(context.getContentResolver(), "controlled_app_launched");
        //controlled app has been launched
        if (Boolean.TRUE.toString().equals(appLaunchedStr)) {
            mIsControlledAppLaunched = true;
            return false;
        }
        return true;
    }

    @Override
    protected Optional<ComponentName> getStartComponentName(Context context) {
        if (context == null) {
            Logger.err("IndustryControlAppStartHelper", "getStartComponentName context null");
            return Optional.empty();
        }
        String componentStr = Settings.System.getString(context.getContentResolver(), "auto_start_pkgcls");
        return getStartComponentName(componentStr);
    }

    @Override
    protected void doPostStart(Context context) {
        if (context == null) {
            return;
        }
        // Records the launch both in memory and in Settings.Global, where canStart compares it
        // with the string "true".
        mIsControlledAppLaunched = true;
        Settings.Global.putString(context.getContentResolver(), "controlled_app_launched",
                Boolean.TRUE.toString());
    }
}
