/*
 * Listener for the activity that AbsBaseLauncherApplication records as the home launcher. After
 * that activity's onCreate, it hands the activity's root view to HomeLauncherDataManager.
 */
package com.huawei.android.launcher.common.ui.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class HomeLauncherDataInitializeListener extends AbsBaseActivityLifecycleCallback{
    /**
     * Null until an AbsBaseLauncherActivity has started onCreate, and while it is null no activity
     * matches.
     */
    @Override
    protected String getInterceptedActivitySimpleClassName() {
        return AbsBaseLauncherApplication.getHomeLauncherSimpleName();
    }

    @Override
    protected void doBusinessOnPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // A matching simple name does not prove the type, so the cast is guarded.
        if (activity instanceof AbsBaseLauncherActivity){
            HomeLauncherDataManager.getInstance().setLauncherRootView(((AbsBaseLauncherActivity) activity).getRootView());
        }
    }
}
