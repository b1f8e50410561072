/*
 * Holds two process-wide values: the application instance, stored in attachBaseContext, and the
 * simple name of the home launcher activity, stored by AbsBaseLauncherActivity. Each value has its
 * own lock, so a read on any thread sees the latest write. Both getters return null until their
 * value has been set.
 */
package com.huawei.android.launcher.common.ui.base;

import android.app.Application;
import android.content.Context;

public abstract class AbsBaseLauncherApplication extends Application {
    private static final Object VISIT_APPLICATION_INSTANCE_LOCK = new Object();
    private static final Object VISIT_HOME_LAUNCHER_SIMPLE_NAME_LOCK = new Object();
    private static Application sInstance;
    private static String sHomeLauncherSimpleName;

    /**
     * Returns null if attachBaseContext has not run yet.
     */
    public static Application getApplication(){
        synchronized(VISIT_APPLICATION_INSTANCE_LOCK) {
            return sInstance;
        }
    }

    public static String getHomeLauncherSimpleName(){
        synchronized(VISIT_HOME_LAUNCHER_SIMPLE_NAME_LOCK) {
            return sHomeLauncherSimpleName;
        }
    }

    /**
     * Package-private, so only classes in this package can change the name that the home launcher
     * listeners match on.
     */
    static void setHomeLauncherSimpleName(String simpleName) {
        synchronized (VISIT_HOME_LAUNCHER_SIMPLE_NAME_LOCK) {
            sHomeLauncherSimpleName = simpleName;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        synchronized (VISIT_APPLICATION_INSTANCE_LOCK) {
            sInstance = this;
        }
    }

    /**
     * Hands termination to ApplicationTerminateManager, which notifies its callbacks in the order
     * they were added.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationTerminateManager.getInstance().onTerminate();
    }
}
