/*
 * Base for preload logic, built on DummyService, that gives subclasses a helper to register
 * activity listeners with ActivityLifecycleListenersManager.
 */
package com.huawei.android.launcher.common.ui.base;

import android.app.Application;

import com.huawei.android.launcher.appload.IPreLoadBusinessLogic;

public abstract class BasePreLoadedBusinessRegister extends DummyService implements IPreLoadBusinessLogic {
    protected void registerLifeCycleListener(Application application, AbsBaseActivityLifecycleCallback lifecycleListener){
        ActivityLifecycleListenersManager.getInstance().registerListener(application, lifecycleListener);
    }
}
