package com.huawei.android.launcher;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.utils.Logger;

/**
 * Hwcust
 */
public class HwCustUninstallToastHelper {
    /**
     * LauncherUI Toast information customization.
     * @param context Context
     * @param paramView View
     */
    public void showUninstalledToast(Context context, View paramView) {
        // The base version only logs. No toast appears unless a subclass overrides this.
        Logger.verbose("HwCustUninstallToastHelper showUninstalledToast");
    }
}
