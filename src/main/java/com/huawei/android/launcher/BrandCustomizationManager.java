package com.huawei.android.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The workspace of a virtual network brand: the brand that the settings define
 * ("hw_virtual_net_launcher_brand_def") names the workspace files of the brand, and the state of the
 * brand workspace follows the SIM (2 once a SIM is loaded, 1 when it is absent), kept in the
 * launcher's preferences too.
 */
public final class BrandCustomizationManager {
    private static final String BRAND_SETTING = "hw_virtual_net_launcher_brand_def";

    private static final String STATE_KEY = "brand_workspace_state";

    private static final int STATE_SIM_ABSENT = 1;

    private static final int STATE_SIM_LOADED = 2;

    private static final BrandCustomizationManager INSTANCE = new BrandCustomizationManager();

    private int mWorkspaceCurrentState;

    private BrandCustomizationManager() {
    }

    public static BrandCustomizationManager getInstance() {
        return INSTANCE;
    }

    /**
     * The suffix of the brand's workspace files: the brand itself, or null when none is defined.
     */
    public String getCurrentBrandWorkspaceSuffix(Context context) {
        return Settings.System.getString(context.getContentResolver(), BRAND_SETTING);
    }

    public int getWorkspaceCurrentState() {
        return mWorkspaceCurrentState;
    }

    public int getWorkspaceCurrentStateFromDb() {
        return getPreferences().getInt(STATE_KEY, 0);
    }

    public void setWorkspaceCurrentStateInDb(int state) {
        getPreferences().edit().putInt(STATE_KEY, state).apply();
    }

    /**
     * Follows a SIM change: "LOADED" or "ABSENT" in the SIM state extra.
     *
     * @param simState the SIM state
     * @param subId the subscription of the SIM
     */
    public void evaluateAppsAndWorkspaceByVn(String simState, int subId) {
        mWorkspaceCurrentState = "LOADED".equals(simState) ? STATE_SIM_LOADED : STATE_SIM_ABSENT;
    }

    private static SharedPreferences getPreferences() {
        return LauncherApplication.getActiveInstance().getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
    }
}
