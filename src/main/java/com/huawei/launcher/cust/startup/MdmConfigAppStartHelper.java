/*
 * Launches the component stored in the global setting mdm_config_start_app_component when the
 * global integer mdm_config_app_launched equals 1, then writes 2 so that it does not launch again.
 * The value is cached in mLaunchFlag. A value of -1 (setting absent) or 2 stops all later checks
 * without reading settings. A value of 0 (initial) or 1 causes a fresh read.
 */
package com.huawei.launcher.cust.startup;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * mdm config start helper.
 */
public class MdmConfigAppStartHelper extends AbsStartupHelper {
    private final static int NONE_MDM_CONFIG_APP = -1;
    private final static int NOT_LAUNCHED_MDM_CONFIG_APP = 1;
    private final static int LAUNCHED_MDM_CONFIG_APP = 2;

    /**
     * 0 means the setting has not been read yet.
     */
    private int mLaunchFlag = 0;

    @Override
    public boolean canStart(Context context) {
        if (context == null) {
            return false;
        }
        if (mLaunchFlag == NONE_MDM_CONFIG_APP || mLaunchFlag == LAUNCHED_MDM_CONFIG_APP) {
            return false;
        }
        // Example: an absent setting gives -1 and false, and every later call then returns false
        // at the check above; a stored 1 gives true.
        mLaunchFlag = Settings.Global.getInt(context.getContentResolver(), "mdm_config_app_launched",
                NONE_MDM_CONFIG_APP);
        return mLaunchFlag == NOT_LAUNCHED_MDM_CONFIG_APP;
    }

    @Override
    protected Optional<ComponentName> getStartComponentName(Context context) {
        if (context == null) {
            Logger.err("MdmConfigAppStartHelper", "getStartComponentName context null");
            return Optional.empty();
        }
        String componentInfo = Settings.Global
                .getString(context.getContentResolver(), "mdm_config_start_app_component");
        return getStartComponentName(componentInfo);
    }

    @Override
    protected void doPostStart(Context context) {
        // Without a configured component nothing was launched, so the flag stays 1 and the next
        // canStart reads settings again.
        if (context == null || !getStartComponentName(context).isPresent()) {
            return;
        }
        mLaunchFlag = LAUNCHED_MDM_CONFIG_APP;
        Settings.Global.putInt(context.getContentResolver(), "mdm_config_app_launched", LAUNCHED_MDM_CONFIG_APP);
    }
}
