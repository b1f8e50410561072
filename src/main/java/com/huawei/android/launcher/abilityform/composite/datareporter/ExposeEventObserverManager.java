/*
 * Links exposure recording to the launcher's lifecycle. On resume it starts spans for the forms
 * visible on the current page and marks the form stack start time for that page. On pause it ends
 * every open span and reports the form stack time for the page. One eagerly created instance is
 * returned by getInstance.
 */
package com.huawei.android.launcher.abilityform.composite.datareporter;

import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.lifecycle.Lifecycle;
import com.huawei.android.launcher.report.FormStackEventReporter;

/**
 * ExposeEventObserverManager
 *
 */

public class ExposeEventObserverManager implements Lifecycle {
    private static final ExposeEventObserverManager INSTANCE = new ExposeEventObserverManager();

    @Override
    public void onPostResume(Context context) {
        // Both callbacks read the workspace's current page without a null check, so they need a
        // live launcher with a workspace.
        int lastScreenPosition = Launcher.getLauncher().getWorkspace().getCurrentPage();
        EventDataRecorder.getInstance().recordExposeOnPage();
        FormStackEventReporter.recordStartTime(lastScreenPosition);
    }

    @Override
    public void onPostPause(Context context) {
        EventDataRecorder.getInstance().recordExposeEndAll();
        int lastScreenPosition = Launcher.getLauncher().getWorkspace().getCurrentPage();
        FormStackEventReporter.recordEndTimeAndReport(lastScreenPosition);
    }

    public static ExposeEventObserverManager getInstance() {
        return INSTANCE;
    }

    private ExposeEventObserverManager() {
    }
}
