/*
 * Default model customization hooks that do nothing: both feature checks return false, and the
 * load and broadcast hooks only log at verbose level.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.utils.Logger;

public class HwCustLauncherModel {

    public boolean isOrangeMcvEnabled() {
        return false;
    }

    public boolean isAppsOrange(ComponentName name) {
        return false;
    }

    public void loadAppsOrangeOnDefaultScreen(LauncherModel model) {
        Logger.verbose("loadAppsOrangeOnDefaultScreen");
    }

    public void onReceive(Context context, Intent intent) {
        Logger.verbose("onReceive");
    }
}
