/*
 * Lifecycle callback for the activity matching the home launcher's simple name. At its post-stop
 * step it purges expired animations from the cache, so stale registrations do not linger.
 */
package com.huawei.android.launcher.common.ui.animation;

import android.app.Activity;

import com.huawei.android.launcher.common.ui.base.AbsBaseActivityLifecycleCallback;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;

/**
 * Launcher停止后，清除过期的动画
 *
 */
public class ExpiredAnimationCleanListener extends AbsBaseActivityLifecycleCallback {
    @Override
    protected String getInterceptedActivitySimpleClassName() {
        return AbsBaseLauncherApplication.getHomeLauncherSimpleName();
    }

    @Override
    protected void doBusinessOnPostStopped(Activity activity) {
        AnimationControlCenter.getInstance().removeExpiredAnimations();
    }

}
