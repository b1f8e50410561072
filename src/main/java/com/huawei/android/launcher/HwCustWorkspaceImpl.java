/*
 * Reads device properties to customize the workspace: the pinching tip screen, the coop install
 * rule and the first screen. getFirstScreen pins the Orange update shortcut to screen 1 when the
 * MCV flag is on and the SIM's MCC is 214. Otherwise it picks the screen from the
 * ro.config.hw_first_screen index into LauncherModel's screen order. getMccNum takes the first
 * three characters of the SIM operator code.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * HwCustWorkspaceImpl implementation
 *
 */
public class HwCustWorkspaceImpl extends HwCustWorkspace {
    private static final String TAG = "HwCustWorkspaceImpl ";

    private static final long MAIN_SCREEN = 1;

    private static final String PKG_APPS_ORANGE = "com.orange.update";

    /**
     * Read once at class load; -1 means the property is absent, which turns the customized tip
     * off.
     */
    private static final int SHOW_RUSSIA_PICHING_TIP =
            SystemPropertiesEx.getInt("ro.config.hw_russia_pichingtip", -1);

    private static final String SPANISH_MCC = "214";

    private static final int MCC_SIZE = 3;

    @Override
    public int getDisplayScreen() {
        return SHOW_RUSSIA_PICHING_TIP;
    }

    @Override
    public boolean isShowCustomizePichingTip() {
        return SHOW_RUSSIA_PICHING_TIP != -1;
    }

    @Override
    public boolean isNeedInstallFirst() {
        return SystemPropertiesEx.getBoolean("ro.config.hw_coop_installrule", false);
    }

    @Override
    public long getFirstScreen(long firstScreen, ItemInfo currentItemInfo, Workspace workspace) {
        if (isOrangeMcvEnabled() && (currentItemInfo instanceof ShortcutInfo) && workspace != null) {
            String mcc = getMccNum(workspace.getContext());
            ComponentName componentName = ((ShortcutInfo) currentItemInfo).componentName;
            String packageName = "";
            // Only the 214 MCC selects the Orange package; for any other MCC the compared name
            // stays empty.
            if (mcc != null && mcc.equals(SPANISH_MCC)) {
                packageName = PKG_APPS_ORANGE;
            }
            if (componentName != null && packageName.equals(componentName.getPackageName())) {
                return MAIN_SCREEN;
            }
        }
        // Example: property 2 with screen order [5, 7, 9] gives screen id 9. Property 3 or -1 is
        // out of range and falls back to 5, and an empty order gives 0. The incoming firstScreen
        // is not used on this path.
        final int prop_first_screen = SystemPropertiesEx.getInt("ro.config.hw_first_screen", 0);
        if (prop_first_screen >= 0 && prop_first_screen < LauncherModel.getBgScreenOrder().size()) {
            firstScreen = LauncherModel.getBgScreenOrder().get(prop_first_screen);
        } else {
            firstScreen = LauncherModel.getBgScreenOrder().size() > 0 ? LauncherModel.getBgScreenOrder().get(0) : 0;
        }
        return firstScreen;
    }

    @Override
    public boolean isOrangeMcvEnabled() {
        return SystemPropertiesEx.getBoolean("ro.config.hw_mcvenabled", false);
    }

    @Override
    public boolean isAppsOrange(ItemInfo info) {
        ComponentName componentName = null;
        if (info instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            componentName = shortcutInfo.componentName;
        }
        return componentName != null && PKG_APPS_ORANGE.equals(componentName.getPackageName());
    }

    /**
     * Get Mcc from context, null is returned if any exception occur
     * @param context context
     * @return the mcc of the context, null is returned if any exception occur
     */
    public String getMccNum(Context context) {
        if (context == null) {
            return null;
        }
        String mccNum = null;
        try {
            TelephonyManager teleManager = context.getSystemService(TelephonyManager.class);
            String numeric = teleManager.getSimOperator();
            if (numeric != null) {
                // The MCC is the first three characters of the operator code; a shorter code
                // throws, and the catch turns that into a null result, as it does for a missing
                // TelephonyManager.
                mccNum = numeric.substring(0, MCC_SIZE);
            }
        } catch (Exception e) {
            Logger.err(TAG, "getMccNum Exception");
        }
        return mccNum;
    }
}
