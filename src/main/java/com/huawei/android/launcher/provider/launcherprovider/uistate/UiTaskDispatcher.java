/*
 * Defers per-view UI refresh tasks and runs them on the main message queue once it goes idle.
 * addTask keeps at most one task per view. Unless the activity counts as stopped with ten or fewer
 * tasks queued, addTask calls start, which registers an idle handler on the launcher's main queue.
 * That handler runs and clears every queued task once the UI thread is not busy and the workspace
 * is not mid-scroll. Lifecycle callbacks keep a bit flag that decides whether tasks are deferred,
 * and while stopped a self-reposting check on the offload executor calls start every minute.
 */
package com.huawei.android.launcher.provider.launcherprovider.uistate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class UiTaskDispatcher implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "UiTaskDispatcher ";

    /**
     * While stopped, tasks are held only until the map grows past this count, so the eleventh
     * distinct view triggers start anyway.
     */
    private static final int LAZY_TASK_MAX_SIZE = 10;
    private static final int BACKGROUND_IO_DETECTION_TIME = 1000 * 60;
    private static final int ACTIVITY_STORP = 1;
    private static final int ACTIVITY_RESUME = 2;
    private static final int ACTIVITY_PENDING = 4;

    private final Map<View, IUiRefreshTask> mUiTaskMap = new ConcurrentHashMap <> ();

    /**
     * Bit set of the constants above, written by the lifecycle callbacks; volatile so reads from
     * any thread see the latest lifecycle state.
     */
    private volatile int mActivityFlags;

    /**
     * Runs start, then queues itself again after a minute, but cancels that repost at once if the
     * activity has been started since, so the cycle continues only while stopped.
     */
    private final Runnable mBackgroundRunnable = () -> {
        // rerun task
        start();
        // post delay task
        postTimingDetection();
        if (!isStopped()) {
            clearTimingDetection();
        }
    };

    /**
     * An idle handler stays registered while it returns true, so dispatchTask's result decides
     * whether it is called again on the next idle pass.
     */
    private final MessageQueue.IdleHandler idleHandler = () -> {
        return dispatchTask();
    };

    /**
     * Adds a refresh task for the view.
     *
     * @param view view
     * @param task it
     */
    public void addTask(View view, IUiRefreshTask task) {
        synchronized (mUiTaskMap) {
            // Keyed by view, so a new task for the same view replaces one that has not run yet.
            mUiTaskMap.put(view, task);
            Logger.dbg(TAG, " task:" + task + " view:" + view);
        }

        if (isStopped() && mUiTaskMap.size() <= LAZY_TASK_MAX_SIZE) {
            // lazy ui refresh
            Logger.dbg(TAG, " launcher is stop, lazy refresh ui" + ", ui task size:" + mUiTaskMap.size());
            return;
        }

        start();
    }

    /**
     * start UiTaskDispatcher
     */
    public void start() {
        if (mUiTaskMap.isEmpty()) {
            return;
        }

        if (Launcher.getLauncher() == null || Launcher.getLauncher().getMainLooper() == null
                || Launcher.getLauncher().getMainLooper().getQueue() == null) {
            Logger.info(TAG, " launcher is null, return");
            return;
        }

        MessageQueue queue = Launcher.getLauncher().getMainLooper().getQueue();
        // Removing before adding keeps the handler registered once even when start is called
        // repeatedly.
        queue.removeIdleHandler(idleHandler);
        queue.addIdleHandler(idleHandler);

        // MessageQueue maybe idle, send one message
        if (queue.isIdle() && Launcher.getLauncher().getHandler() != null) {
            Launcher.getLauncher().getHandler().sendEmptyMessage(0);
        }

        Looper.getMainLooper().dump(val -> Logger.dbg(TAG, " looper message:" + val), "");
        Logger.dbg(TAG, " is looper idle:" + queue.isIdle());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivityFlags |= ACTIVITY_STORP;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivityFlags |= (ACTIVITY_RESUME | ACTIVITY_PENDING);
        // stop the periodic background check and run pending tasks now
        clearTimingDetection();
        start();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mActivityFlags &= ~ACTIVITY_RESUME;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clearing the start bit makes isStopped true, so later addTask calls defer their work,
        // and the periodic check begins.
        mActivityFlags &= ~(ACTIVITY_STORP | ACTIVITY_PENDING);
        postTimingDetection();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (mUiTaskMap) {
            mUiTaskMap.clear();
        }
    }

    private void postTimingDetection() {
        Executors.OFFLOAD_EXECUTOR.execute(mBackgroundRunnable, BACKGROUND_IO_DETECTION_TIME);
    }

    private void clearTimingDetection() {
        Executors.OFFLOAD_EXECUTOR.getHandler().removeCallbacks(mBackgroundRunnable);
    }

    private boolean dispatchTask() {
        if (LauncherAnimUtils.isUiThreadBusy() || isWorkspacePageMoving()) {
            Logger.dbg(TAG, " ui-thread busy not run idle task");
            // Keeping the handler means dispatch is retried on the next idle pass instead of being
            // dropped.
            return true;
        }

        // Holding the map lock makes addTask wait until all tasks have run and the map is cleared.
        synchronized (mUiTaskMap) { // clear task
            for (IUiRefreshTask runnable : mUiTaskMap.values()) {
                runnable.run();
            }

            mUiTaskMap.clear();
        }

        // Returning false removes the idle handler until the next start registers it again.
        return false;
    }

    private static boolean isWorkspacePageMoving() {
        // A missing launcher or workspace counts as not moving.
        return Optional.ofNullable(Launcher.getLauncher())
                .map(Launcher::getWorkspace)
                .map(PagedView::isPageMoving)
                .orElse(Boolean.FALSE);
    }

    private boolean isStopped() {
        return (mActivityFlags & ACTIVITY_STORP) == 0;
    }
}
