/*
 * Service that, as a preload step, runs the startup of the super launcher source side when the
 * config flag allows it. execute stores the context in the config and initializes feature
 * enablers, device pairing and the periodic cloud list update. It then releases the driving status
 * controller, tells a sink to disconnect on relaunch and resets thermal control state. Last, it
 * registers cast activity lifecycle callbacks. onBind returns null, so clients cannot bind to it.
 */
package com.huawei.android.launcher.superlauncher.lifecycle.listener;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.android.launcher.appload.IPreLoadBusinessLogic;
import com.huawei.android.launcher.castworkspace.lifecycle.CastLauncherActivityLifecycleCb;
import com.huawei.android.launcher.superlauncher.activitycontroller.DrivingStatusAppStartController;
import com.huawei.android.launcher.superlauncher.cloud.PeriodUpdateCloudList;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.superlauncher.manager.DevicePairingManager;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.superlauncher.manager.ThermalCtrlManager;
import com.huawei.android.launcher.utils.Logger;

public class PreLoadedSuperLauncherBusinessRegister extends Service implements IPreLoadBusinessLogic {
    private static final String TAG = "PreLoadedSuperLauncherBusinessRegister";

    @Override
    public void execute(Context context) {
        // On devices without source support, execute does nothing.
        if (!SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE) {
            return;
        }
        Logger.info(TAG, TAG);
        // The context is stored before any manager below runs.
        SuperLauncherConfig.setContext(context);
        FeatureEnablerManager.getInstance().init(context);
        // 初始化配对管理
        DevicePairingManager.getInstance().onInit(context);
        DrivingStatusAppStartController.getInstance().releaseResource();
        PeriodUpdateCloudList.getInstance().onInit(context);
        //如果是重新启动，通知对端断开连接
        SpLauncherBuildManager.getInstance().notifySinkDisconnectIfRelaunch();
        //初始化散热管控状态
        ThermalCtrlManager.getInstance().resetState();
        registerCastActivityLifecycleCb(context);
    }

    private void registerCastActivityLifecycleCb(Context context) {
        // Lifecycle callbacks can be registered only on an Application, so other contexts skip
        // this step; each execute call adds a new callback object.
        if (context instanceof Application) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(
                    new CastLauncherActivityLifecycleCb());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
