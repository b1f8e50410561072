/*
 * Handles a call-method request by turning the board state on, saving PIFLOW_NEWS_SWITCH as true,
 * and posting a broadcast on the launcher's UI thread. Both settings are written before the
 * launcher null check, so they are kept even when no launcher exists. An empty Bundle is returned
 * either way.
 */
package com.huawei.android.launcher.hiboard;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

class OpenHiBoardCallMethodHandler implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Settings.setHiboardState(true, false, "OpenHiBoardCallMethodHandler#doBusiness");
        LauncherApplication.getActiveInstance().getSettings().saveKey("PIFLOW_NEWS_SWITCH", true);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("OpenHiBoardCallMethodHandler ", "openHiBoard() launcher is null, return.");
            return new Bundle();
        }

        Runnable runnable = () -> {
            // Fetched again because the launcher may be gone by the time the UI thread runs this.
            Launcher newLauncher = Launcher.getLauncher();
            if (newLauncher == null) {
                Logger.warn("OpenHiBoardCallMethodHandler ", "openHiBoard newLauncher is null, return.");
                return;
            }
            HomeMoreSettingsFragment.broadcastForHiBoardAndIntelligent(newLauncher, true);
        };
        Bundle bundle = new Bundle();
        launcher.runOnUiThread(runnable);
        // Logged once the runnable is posted, before the broadcast has run.
        Logger.info("OpenHiBoardCallMethodHandler ", "open hiboard success");
        return bundle;
    }
}
