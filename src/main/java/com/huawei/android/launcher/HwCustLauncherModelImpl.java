/*
 * Model customization hooks built on the PKG_APPS_ORANGE package. A system property turns the
 * feature on, a component is matched by its package, and an update task for that package is queued
 * on the model. SIM state broadcasts trigger a re-evaluation of apps and workspace, but only when
 * virtual-network brand workspaces are active.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.PackageUpdatedTask;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.os.SystemPropertiesEx;

public class HwCustLauncherModelImpl extends HwCustLauncherModel {
    private static final String TAG = "HwCustLauncherModelImpl ";

    private static final boolean DEBUG = false;

    public static final String PKG_APPS_ORANGE = "com.orange.update";

    @Override
    public boolean isOrangeMcvEnabled() {
        return SystemPropertiesEx.getBoolean("ro.config.hw_mcvenabled", false);
    }

    @Override
    public boolean isAppsOrange(ComponentName name) {
        if (name != null) {
            // TextUtils.equals also handles a null package name, which simply does not match.
            return TextUtils.equals(PKG_APPS_ORANGE, name.getPackageName());
        }
        return false;
    }

    @Override
    public void loadAppsOrangeOnDefaultScreen(LauncherModel model) {
        if (model != null) {
            // The update covers only PKG_APPS_ORANGE for the current user and is queued on the
            // model rather than run here.
            model.enqueueModelUpdateTask(new PackageUpdatedTask(2,
                    UserHandleCompat.myUserHandle(), new String[] { PKG_APPS_ORANGE }));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!HwCustUtilitiesImpl.isVirtualNetBrandWorkspace(context)) {
            return;
        }

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Reads the state from extra "ss" and the subscription from "phone", defaulting to "" and
        // 0 when absent.
        String state = IntentUtils.getIntentStringExtra(intent, "ss", "");
        int subId = IntentUtils.getIntentIntExtra(intent, "phone", 0);
        // Only SIM_STATE_CHANGED with state LOADED or ABSENT triggers re-evaluation; other states
        // are ignored.
        boolean isSimChanged = "android.intent.action.SIM_STATE_CHANGED".equals(action)
                && ("LOADED".equals(state)
                || "ABSENT".equals(state));

        if (isSimChanged) {
            BrandCustomizationManager.getInstance().evaluateAppsAndWorkspaceByVn(state, subId);
        }
    }

}
