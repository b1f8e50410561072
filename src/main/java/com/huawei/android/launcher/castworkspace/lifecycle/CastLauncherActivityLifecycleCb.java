/*
 * Watches activity lifecycle events across the application and acts only on activities whose
 * simple class name matches CastLauncherActivity. On creation it hands the activity to the
 * CastActivityManager singleton, which keeps it as the tracked cast activity. After destruction it
 * asks that manager to answer any pending finish request. The other callbacks do nothing.
 */
package com.huawei.android.launcher.castworkspace.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.huawei.android.launcher.castworkspace.CastLauncherActivity;
import com.huawei.android.launcher.castworkspace.manager.CastActivityManager;
import com.huawei.android.launcher.castworkspace.utils.Logger;

import java.util.Optional;

/**
 * CastLauncherActivityLifecycleCb
 */
public class CastLauncherActivityLifecycleCb implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // A null activity maps to an empty name, which can never equal a class's simple name, so a
        // null argument is ignored instead of throwing.
        final String activityName =
                Optional.ofNullable(activity).map(Object::getClass).map(Class::getSimpleName).orElse("");

        // The match is by simple name rather than instanceof, so a subclass with another name is
        // not tracked.
        if (activityName.equals(CastLauncherActivity.class.getSimpleName())) {
            Logger.info("CastLauncherActivityLifecycleCb", "onActivityCreated: cast launcher activity");
            CastActivityManager.getInstance().addCastActivity(activity);
        }
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        final String activityName =
                Optional.ofNullable(activity).map(Object::getClass).map(Class::getSimpleName).orElse("");

        // This runs in the post-destroy callback, so the listener stored by finishCastActivity is
        // answered only after the activity's onDestroy has completed.
        if (activityName.equals(CastLauncherActivity.class.getSimpleName())) {
            Logger.info("CastLauncherActivityLifecycleCb", "onActivityPostDestroyed: cast launcher activity");
            CastActivityManager.getInstance().notifyCastActivityDestroyedResult();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // no-op
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // no-op
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // no-op
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // no-op
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // no-op
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // no-op
    }
}
