/*
 * Launcher activity that, before the base creation runs, attaches the application and model to
 * itself and installs a UniHomeLauncherPolicy as the shared ModelWriter policy unless one is
 * already set. When its start intent carries a true boolean extra keyed by this class's name, it
 * removes that extra and registers download-mode receivers for four types through the policy. It
 * also forwards binding completion to ContinuityFolderManager and reports its card-management flag
 * and widget host id.
 */
package com.huawei.android.launcher.unihome;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderManager;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * launcher for unihome
 *
 */
public class UniHomeLauncher extends HwLauncher {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These assignments and the policy swap come before super.onCreate, so the base creation
        // runs with this application, model and policy already in place.
        super.application = getApplication();
        super.mApp = (LauncherApplication) super.application;
        super.mModel = super.mApp.setLauncher(this);
        if (!(ModelWriter.getLauncherPolicy() instanceof UniHomeLauncherPolicy)) {
            ModelWriter.setLauncherPolicy(new UniHomeLauncherPolicy());
        }
        super.onCreate(savedInstanceState);
        String name = this.getClass().getName();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as false; removing it after a true read means re-reading this
            // intent does not repeat the registration.
            boolean isFromSimpleUiLauncher = IntentUtils.getIntentBooleanExtra(intent, name, false);
            Logger.info("UniHomeLauncher isFromSimpleUiLauncher :" + isFromSimpleUiLauncher);
            if (isFromSimpleUiLauncher) {
                // Each call pairs a policy type (0, 4, 2, 3) with the receiver DownloadCutManager
                // returns for a different mode number; the policy drops a null receiver and
                // registers nothing unless Settings.getLauncherType() is 1.
                intent.removeExtra(name);

                // registerDownloadCutInfoModeChangeReceiver for appmarket
                ModelWriter.getLauncherPolicy().registerReceiver(getApplicationContext(),
                    0,
                    DownloadCutManager.getInstance().getLauncherDownloadMode(1));
                // registerDownloadCutInfoModeChangeReceiver for gameBox
                ModelWriter.getLauncherPolicy().registerReceiver(getApplicationContext(),
                    4,
                    DownloadCutManager.getInstance().getLauncherDownloadMode(5));
                // registerDownloadCutInfoModeChangeReceiver for cloudBackup
                ModelWriter.getLauncherPolicy().registerReceiver(getApplicationContext(),
                    2,
                    DownloadCutManager.getInstance().getLauncherDownloadMode(3));
                // registerDownloadCutInfoModeChangeReceiver for LowFrequencyApp
                ModelWriter.getLauncherPolicy().registerReceiver(getApplicationContext(),
                    3,
                    DownloadCutManager.getInstance().getLauncherDownloadMode(4));
            }
        }
    }

    @Override
    public void finishBindingItems() {
        super.finishBindingItems();
        // Runs after the inherited binding work, so ContinuityFolderManager is notified once that
        // work is done.
        ContinuityFolderManager.getInstance().finishBindingItems();
    }

    @Override
    public boolean isSupportCardManagement() {
        return RoPropConstant.IS_ABILITY_FORM_ENABLE;
    }

    @Override
    public int getAppWidgetHostId() {
        return 0x400;
    }
}
