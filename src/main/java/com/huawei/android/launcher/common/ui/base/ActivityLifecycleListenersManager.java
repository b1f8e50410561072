/*
 * Process-wide registry of activity lifecycle listeners. It refuses null arguments and listeners
 * it already holds, and unregisters all listeners when the application terminates. It joins
 * ApplicationTerminateManager when the singleton is created, so termination reaches it without a
 * separate setup step.
 */
package com.huawei.android.launcher.common.ui.base;

import android.app.Application;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleListenersManager implements ApplicationTerminateManager.TerminateCallBack {
    private static final String TAG = "ActivityLifecycleListenersManager";
    /**
     * Created eagerly when the class loads. The constructor adds it to
     * ApplicationTerminateManager, whose own constructor registers that manager with
     * SingletonsManager.
     */
    private static final ActivityLifecycleListenersManager INSTANCE = new ActivityLifecycleListenersManager();
    /**
     * Static and copy-on-write. It guards against duplicate registration; entries are removed only
     * when the application terminates.
     */
    private static List<Application.ActivityLifecycleCallbacks> sListeners = new CopyOnWriteArrayList<>();

    private ActivityLifecycleListenersManager() {
        ApplicationTerminateManager.getInstance().addTerminateCallBack(this);
    }

    public static ActivityLifecycleListenersManager getInstance() {
        return INSTANCE;
    }

    /**
     * The duplicate check uses the listener's equals, which is identity unless the listener
     * overrides it. Two separate instances of the same class therefore both get registered.
     */
    public void registerListener(Application application, AbsBaseActivityLifecycleCallback lifecycleListener){
        if (application == null) {
            Logger.info(TAG, "registerListener: input parameters application invalid");
            return;
        }

        if (lifecycleListener == null) {
            Logger.info(TAG, "registerListener: input parameters lifecycleListener invalid");
            return;
        }

        if (sListeners.contains(lifecycleListener)){
            Logger.info(TAG, "registerListener: duplicated register listener:" + lifecycleListener.getClass().getSimpleName());
            return;
        }

        // Added to the list before the platform registration, because onTerminate unregisters only
        // the listeners the list holds.
        sListeners.add(lifecycleListener);
        application.registerActivityLifecycleCallbacks(lifecycleListener);
    }

    /**
     * If no application has been stored, it returns and the list keeps its entries. Otherwise it
     * unregisters every listener and clears the list, so a later registerListener can add them
     * again.
     */
    @Override
    public void onTerminate() {
        Application application = AbsBaseLauncherApplication.getApplication();
        if (application == null) {
            return;
        }
        for (Application.ActivityLifecycleCallbacks listener : sListeners) {
            application.unregisterActivityLifecycleCallbacks(listener);
        }
        sListeners.clear();
    }
}
