/*
 * Preload step that sets up the shared launcher services. It first needs a non-null context and
 * the application stored by AbsBaseLauncherApplication, and returns doing nothing if either is
 * missing. It then runs the device profile setup, registers four activity lifecycle listeners,
 * loads the cached system state, registers the user-change and app-market receivers, and finally
 * calculates layout info.
 */
package com.huawei.android.launcher.common.ui.base;

import android.app.Application;
import android.content.Context;

import com.huawei.android.launcher.common.invariant.DeviceInvariantProfileManager;
import com.huawei.android.launcher.common.manager.pms.appmarket.AppMarketUpdatingPackagesReceiver;
import com.huawei.android.launcher.common.manager.systemstate.SystemStateManager;
import com.huawei.android.launcher.common.manager.user.multiuser.UserChangedReceiver;
import com.huawei.android.launcher.common.ui.animation.ExpiredAnimationCleanListener;
import com.huawei.android.launcher.common.ui.base.lifecycle.listener.FormLifecycleListener;
import com.huawei.android.launcher.common.ui.base.lifecycle.listener.HomeLauncherLifecycleCostListener;
import com.huawei.android.launcher.common.ui.component.layout.LayoutInfoManagerFactory;

public class PreLoadedCommonBusinessRegister extends BasePreLoadedBusinessRegister {
    @Override
    public void execute(Context context) {
        if (context == null) {
            return;
        }

        // Null until the application's attachBaseContext has run. In that case none of the
        // listeners or receivers below get registered.
        Application application = AbsBaseLauncherApplication.getApplication();
        if (application == null) {
            return;
        }

        DeviceInvariantProfileManager.getInstance().execute(context);
        // Each listener goes through ActivityLifecycleListenersManager, which drops a listener
        // that is already registered.
        registerLifeCycleListener(application, new HomeLauncherLifecycleCostListener());
        registerLifeCycleListener(application, new FormLifecycleListener());
        registerLifeCycleListener(application, new ExpiredAnimationCleanListener());
        // Matches the activity by the name AbsBaseLauncherActivity stores before its
        // super.onCreate, so the name is already set when this listener is asked during that
        // activity's creation.
        registerLifeCycleListener(application, new HomeLauncherDataInitializeListener());
        SystemStateManager.getInstance().loadCachedSystemState();
        UserChangedReceiver.getInstance().register();
        AppMarketUpdatingPackagesReceiver.getInstance().register();
        LayoutInfoManagerFactory.getInstance().calculateLayoutInfo(context);
    }
}
