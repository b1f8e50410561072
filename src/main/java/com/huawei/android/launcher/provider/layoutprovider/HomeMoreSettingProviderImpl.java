/*
 * Handles the provider request that switches the home screen lock: it reads the isLocked boolean
 * from the extras, passes it to HomeMoreSettingsFragment.updateHomeLockChange and returns a bundle
 * whose result flag reports whether the request was accepted.
 */
package com.huawei.android.launcher.provider.layoutprovider;

import android.os.Bundle;

import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

public class HomeMoreSettingProviderImpl {

    private static final String TAG = "HomeMoreSettingProviderImpl ";

    public Bundle handlerSwitchHomeLock(Bundle extras) {
        if (extras == null) {
            return assembleSimpleResult(false);
        }

        // A missing key is rejected rather than defaulting to unlocked.
        if (!extras.containsKey("isLocked")) {
            Logger.warn(TAG, "Homelock. Param illegal.");
            return assembleSimpleResult(false);
        }

        boolean isLocked = extras.getBoolean("isLocked", false);
        Logger.info(
                TAG,
                String.format(Locale.ENGLISH, "Homelock.isLocked=%b", isLocked));
        // The same lock state is passed twice, with two different second arguments.
        HomeMoreSettingsFragment.updateHomeLockChange(isLocked, 5);
        HomeMoreSettingsFragment.updateHomeLockChange(isLocked, 1);
        return assembleSimpleResult(true);
    }

    private Bundle assembleSimpleResult(boolean result) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", result);
        return bundle;
    }
}
