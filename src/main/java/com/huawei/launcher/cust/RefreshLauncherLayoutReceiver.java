/*
 * Receives a broadcast asking the launcher to rebuild its layout, and hands the work to the
 * manager chosen by the intent's int extra "refreshType". onReceive checks, in order, that the
 * context and intent are present, that an active LauncherApplication exists and that it has a
 * LauncherModel. At the first failed check it logs a warning and drops the broadcast. Only after
 * all checks pass does refreshLayout switch on the type.
 */
package com.huawei.launcher.cust;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.cota.CotaManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.MdmManager;

/**
 * A broadcast receiver class for refresh launcher layout
 */
public class RefreshLauncherLayoutReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("RefreshLauncherLayoutReceiver ", "receive intent: " + intent);
        if (context == null || intent == null) {
            Logger.warn("RefreshLauncherLayoutReceiver ", "context: " + context + ", intent: " + intent);
            return;
        }

        final LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null) {
            Logger.warn("RefreshLauncherLayoutReceiver ", "LauncherApplication has not init.");
            return;
        }

        final LauncherModel launcherModel = launcherApplication.getModel();
        if (launcherModel == null) {
            Logger.warn("RefreshLauncherLayoutReceiver ", "LauncherModel has not init.");
            return;
        }

        refreshLayout(context, intent, launcherModel);
    }

    private void refreshLayout(Context context, Intent intent, LauncherModel launcherModel) {
        // 0: match card, 1: COTA hot update, 2: COTA theme config, 3: MDM layout
        final int refreshType = IntentUtils.getIntentIntExtra(intent, "refreshType", 0);
        Logger.info("RefreshLauncherLayoutReceiver ", "refreshType: " + refreshType);
        // Because 0 is passed as the fallback, an intent without "refreshType" runs the match-card
        // refresh. Values other than 0 to 3 do nothing.
        switch (refreshType) {
            case 0:
                // Absent "autoInstall" falls back to false.
                final boolean autoInstall = IntentUtils.getIntentBooleanExtra(intent, "autoInstall", false);
                MatchCardLayoutManager.getInstance().refreshLayoutForMatchCard(context, launcherModel, autoInstall);
                break;
            case 1:
                CotaManager.getsIntance().refreshLayoutForCotaHotUpdate(context, launcherModel);
                break;
            case 2:
                // The theme-config refresh receives neither the context nor the model.
                CotaManager.getsIntance().refreshThemeConfig();
                break;
            case 3:
                // The "homeScreenApps" bundle is passed, as read, to MdmManager together with the
                // model.
                Bundle data = IntentUtils.getIntentBundleExtra(intent, "homeScreenApps");
                MdmManager.getInstance().parseAndRefreshMdmLayout(context, data, launcherModel);
                break;
            default:
                break;
        }
    }
}
