/*
 * Logs each main activity lifecycle event through LogCollectHelper and times the phases with
 * TimeMonitor, keyed by the activity's simple class name plus a phase suffix. Each Pre callback
 * starts a label and the matching Post callback ends it, so a measurement covers the activity's
 * own callback plus the listeners run between the two, including the log calls here. Two labels
 * cross phases: hotstart runs from onActivityStarted to the end of resume, and onCreate to
 * finishBindMainScreen is only started here. Resume and pause also notify IconSettingsHelper.
 */
package com.huawei.android.launcher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.monitor.TimeMonitor;
import com.huawei.android.launcher.utils.LogCollectHelper;

/**
 * Logs activity lifecycle events and measures the time spent in each phase.
 */
public class LauncherActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        // Because the label comes from the simple class name, two live instances of the same
        // activity class share one label.
        TimeMonitor.start(activity.getClass().getSimpleName() + ".onCreate");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherLife ", "onCreate:" + activity);
        TimeMonitor.start(activity.getClass().getSimpleName() + ".onCreate to finishBindMainScreen");
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        TimeMonitor.end(activity.getClass().getSimpleName() + ".onCreate");
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        TimeMonitor.start(activity.getClass().getSimpleName() + ".onStart");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherLife ", "onStart:" + activity);
        // Started after the onStart log line, so hotstart covers the rest of onStart through
        // onResume and is ended in onActivityPostResumed.
        TimeMonitor.start(activity.getClass().getSimpleName() + ".hotstart");
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        TimeMonitor.end(activity.getClass().getSimpleName() + ".onStart");
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        // RtFloatViewManager is notified before the onResume timer starts, so its work is not
        // counted in that measurement.
        RtFloatViewManager.getInstance().onActivityPreResumed();
        TimeMonitor.start(activity.getClass().getSimpleName() + ".onResume");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherLife ", "onResume:" + activity);

        IconSettingsHelper.onActivityResumed(activity);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        TimeMonitor.end(activity.getClass().getSimpleName() + ".onResume");
        // Ends onResume first and then hotstart, the outer of the two measurements.
        TimeMonitor.end(activity.getClass().getSimpleName() + ".hotstart");
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        TimeMonitor.start(activity.getClass().getSimpleName() + ".onPause");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherLife ", "onPause:" + activity);

        IconSettingsHelper.onActivityPaused(activity);
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        TimeMonitor.end(activity.getClass().getSimpleName() + ".onPause");
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        TimeMonitor.start(activity.getClass().getSimpleName() + ".onStop");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherLife ", "onStop:" + activity);
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        TimeMonitor.end(activity.getClass().getSimpleName() + ".onStop");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only logged; saving state is not timed.
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherLife ",
            "onSaveInstanceState:" + activity);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        TimeMonitor.start(activity.getClass().getSimpleName() + ".onDestroy");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The log call falls between the onDestroy timer's start and end, so it is counted in that
        // measurement.
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherLife ", "onDestroy:" + activity);
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        TimeMonitor.end(activity.getClass().getSimpleName() + ".onDestroy");
    }
}
