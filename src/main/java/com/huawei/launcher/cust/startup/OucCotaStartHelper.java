/*
 * Launches a fixed activity whenever the global setting hw_cota_newversion_flag is nonzero, and
 * re-reads that setting after each launch. Once the setting reads 0, or is absent and so defaults
 * to 0, the cached mNewVersionFlag stops every later check without consulting settings.
 */
package com.huawei.launcher.cust.startup;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import java.util.Optional;

/**
 * OucCotaStartHelper.
 */
public class OucCotaStartHelper extends AbsStartupHelper {
    private final static int COTA_NEWVERSION_NONE = 0;

    /**
     * -1 means the setting has not been read yet; any nonzero value, including this one, lets
     * canStart read the setting again.
     */
    private int mNewVersionFlag = -1;

    @Override
    public boolean canStart(Context context) {
        // Reached through startUp, which has already rejected a null context.
        if (mNewVersionFlag == COTA_NEWVERSION_NONE) {
            return false;
        }
        mNewVersionFlag = Settings.Global.getInt(context.getContentResolver(), "hw_cota_newversion_flag",
                COTA_NEWVERSION_NONE);
        return mNewVersionFlag != COTA_NEWVERSION_NONE;
    }

    @Override
    protected Optional<ComponentName> getStartComponentName(Context context) {
        return Optional.of(new ComponentName("com.huawei.android.hwouc",
                "com.huawei.android.hwouc.ui.activities.JumpCotaActivity"));
    }

    @Override
    protected void doPostStart(Context context) {
        if (context == null) {
            return;
        }
        // If the setting has dropped to 0 by now, later canStart calls return false without
        // reading it.
        mNewVersionFlag = Settings.Global.getInt(context.getContentResolver(), "hw_cota_newversion_flag",
                COTA_NEWVERSION_NONE);
    }
}
