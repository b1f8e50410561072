/*
 * Times and logs the lifecycle steps of the home launcher activity. Each pre-step callback starts
 * a TimeMonitorUtil timer keyed by the activity's simple class name plus a step suffix. The
 * matching post-step callback ends the timer with the same key, so both strings must stay
 * identical for a timer to close. The main callbacks log the step with the activity. Two keys span
 * several steps: ".hotstart" runs from doBusinessOnStarted to doBusinessOnPostResumed, and
 * ".onCreate to finishBindMainScreen" is started in doBusinessOnCreated and ended by no callback
 * of this class.
 */
package com.huawei.android.launcher.common.ui.base.lifecycle.listener;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.android.launcher.common.ui.base.AbsBaseActivityLifecycleCallback;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.utils.TimeMonitorUtil;
import com.huawei.android.launcher.utils.Logger;

public class HomeLauncherLifecycleCostListener extends AbsBaseActivityLifecycleCallback {
    @Override
    protected String getInterceptedActivitySimpleClassName() {
        return AbsBaseLauncherApplication.getHomeLauncherSimpleName();
    }

    @Override
    protected void doBusinessOnPreCreated(Activity activity, Bundle savedInstanceState) {
        // For an activity whose simple name is Home, the key is "Home.onCreate", the same string
        // that doBusinessOnPostCreated ends.
        TimeMonitorUtil.start(activity.getClass().getSimpleName() + ".onCreate");
    }

    @Override
    protected void doBusinessOnCreated(Activity activity, Bundle savedInstanceState) {
        Logger.info("HomeLauncherLifecycleCostListener", "onCreate:" + activity);
        // Started while the pre-create timer is still running, so the two spans overlap until
        // doBusinessOnPostCreated ends the first one.
        TimeMonitorUtil.start(activity.getClass().getSimpleName() + ".onCreate to finishBindMainScreen");
    }

    @Override
    protected void doBusinessOnPostCreated(Activity activity, Bundle savedInstanceState) {
        TimeMonitorUtil.end(activity.getClass().getSimpleName() + ".onCreate");
    }

    @Override
    protected void doBusinessOnPreStarted(Activity activity) {
        TimeMonitorUtil.start(activity.getClass().getSimpleName() + ".onStart");
    }

    @Override
    protected void doBusinessOnStarted(Activity activity) {
        Logger.info("HomeLauncherLifecycleCostListener", "onStart:" + activity);
        // Opens the warm-start span that doBusinessOnPostResumed closes, so it covers the rest of
        // start plus all of resume.
        TimeMonitorUtil.start(activity.getClass().getSimpleName() + ".hotstart");
    }

    @Override
    protected void doBusinessOnPostStarted(Activity activity) {
        TimeMonitorUtil.end(activity.getClass().getSimpleName() + ".onStart");
    }

    @Override
    protected void doBusinessOnPreResumed(Activity activity) {
        TimeMonitorUtil.start(activity.getClass().getSimpleName() + ".onResume");
    }

    @Override
    protected void doBusinessOnResumed(Activity activity) {
        Logger.info("HomeLauncherLifecycleCostListener", "onResume:" + activity);
    }

    @Override
    protected void doBusinessOnPostResumed(Activity activity) {
        TimeMonitorUtil.end(activity.getClass().getSimpleName() + ".onResume");
        // Closes both the resume timer and the warm-start span opened in doBusinessOnStarted.
        TimeMonitorUtil.end(activity.getClass().getSimpleName() + ".hotstart");
    }

    @Override
    protected void doBusinessOnPrePaused(Activity activity) {
        TimeMonitorUtil.start(activity.getClass().getSimpleName() + ".onPause");
    }

    @Override
    protected void doBusinessOnPaused(Activity activity) {
        Logger.info("HomeLauncherLifecycleCostListener", "onPause:" + activity);
    }

    @Override
    protected void doBusinessOnPostPaused(Activity activity) {
        TimeMonitorUtil.end(activity.getClass().getSimpleName() + ".onPause");
    }

    @Override
    protected void doBusinessOnPreStopped(Activity activity) {
        TimeMonitorUtil.start(activity.getClass().getSimpleName() + ".onStop");
    }

    @Override
    protected void doBusinessOnStopped(Activity activity) {
        Logger.info("HomeLauncherLifecycleCostListener", "onStop:" + activity);
    }

    @Override
    protected void doBusinessOnPostStopped(Activity activity) {
        TimeMonitorUtil.end(activity.getClass().getSimpleName() + ".onStop");
    }

    @Override
    protected void doBusinessOnSaveInstanceState(Activity activity, Bundle outState) {
        // Only logs; saving state gets no timer here.
        Logger.info("HomeLauncherLifecycleCostListener", "onSaveInstanceState:" + activity);
    }

    @Override
    protected void doBusinessOnPreDestroyed(Activity activity) {
        TimeMonitorUtil.start(activity.getClass().getSimpleName() + ".onDestroy");
    }

    @Override
    protected void doBusinessOnDestroyed(Activity activity) {
        Logger.info("HomeLauncherLifecycleCostListener", "onDestroy:" + activity);
    }

    @Override
    protected void doBusinessOnPostDestroyed(Activity activity) {
        TimeMonitorUtil.end(activity.getClass().getSimpleName() + ".onDestroy");
    }
}
