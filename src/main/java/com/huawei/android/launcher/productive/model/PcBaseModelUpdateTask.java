/*
 * Base for background model update jobs: init() stores the application, model, idle-app list, UI
 * handler and data model, and run() hands the stored objects to the subclass's execute(). init()
 * must run first, because run() and scheduleCallbackTask read these fields. UI work goes through
 * scheduleCallbackTask, which posts it to the deferred handler and drops it if the launcher
 * callbacks changed or went away in the meantime.
 */
package com.huawei.android.launcher.productive.model;

import com.huawei.android.launcher.DeferredHandler;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherDeferredHandler;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.CallbackTask;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.download.PcAllIdleAppsList;
import com.huawei.android.launcher.utils.MultiHashMap;

import java.util.List;

public abstract class PcBaseModelUpdateTask implements Runnable {
    /**
     * Handler to post UI Runnables on.
     */
    private LauncherDeferredHandler mUiExecutor;

    private LauncherApplication mApp;

    private PcAllIdleAppsList mAllAppsList;

    private BgDataModel mBgDataModel;

    protected PcLauncherModel mModel;

    public void init(LauncherApplication app, PcLauncherModel model, PcAllIdleAppsList allAppsList,
            LauncherDeferredHandler deferredHandler, BgDataModel bgDataModel) {
        this.mApp = app;
        this.mModel = model;
        this.mAllAppsList = allAppsList;
        this.mUiExecutor = deferredHandler;
        this.mBgDataModel = bgDataModel;
    }

    @Override
    public final void run() {
        execute(mApp, mAllAppsList, mBgDataModel);
    }

    public abstract void execute(LauncherApplication app, PcAllIdleAppsList allAppLists, BgDataModel dataModel);

    /**
     * The callbacks are captured when the task is scheduled and compared by reference when it
     * runs; a replaced or cleared callback means the launcher that asked for the update is gone,
     * so the task is skipped.
     */
    final void scheduleCallbackTask(final CallbackTask task) {
        final LauncherModel.Callbacks cbk = mModel.getCallback();
        ((DeferredHandler) mUiExecutor).post(() -> {
            // If the Launcher activity is already gone, just return
            LauncherModel.Callbacks tmpCallbacks = mModel.getCallback();
            if (cbk != tmpCallbacks || tmpCallbacks == null) {
                return;
            }

            task.execute(cbk);
        });
    }

    /**
     * True only when the model's current callback is a PcHomeLauncher, which also means false when
     * there is no callback.
     */
    final boolean isLauncherCallBackExists() {
        return mModel.getCallback() instanceof PcHomeLauncher;
    }

    /**
     * Check to see if the LoaderTask is running.
     */
    public boolean isLoaderTaskRunning() {
        return mModel != null && mModel.isLoaderTaskRunning();
    }

    public boolean hasLoadWorkspace() {
        return mModel != null && mModel.hasLoadWorkspace();
    }

    /**
     * Synchronized on this task object, so it only serializes calls made on the same instance; if
     * the model or its pending list is missing, the task is silently dropped.
     */
    synchronized void addTaskToPendingList(PcLauncherModel.PendingPackageUpdatedTask task) {
        if (mModel != null && mModel.getPendingUpdate() != null) {
            mModel.getPendingUpdate().add(task);
        }
    }

    /**
     * Binds the updated and removed shortcuts on the UI thread if either list is not empty.
     */
    void bindUpdatedShortcuts(List<ShortcutInfo> updatedShortcuts, final List<ShortcutInfo> removedShortcuts, UserHandleCompat user) {
        // If both lists are empty, nothing is posted.
        if (!updatedShortcuts.isEmpty() || !removedShortcuts.isEmpty()) {
            scheduleCallbackTask(cbk -> {
                cbk.bindShortcutsChanged(updatedShortcuts, removedShortcuts, user, false, false);
            });
        }
    }

    /**
     * Binds a copy of the deep shortcut map.
     */
    void bindDeepShortcuts(final BgDataModel dataModel) {
        // The map is copied on the calling thread, so the UI thread binds a snapshot that later
        // background changes do not alter.
        final MultiHashMap shortcutMapCopy = dataModel.getBgDeepShortcutMap().copy();
        scheduleCallbackTask(cbk -> cbk.bindDeepShortcutMap(shortcutMapCopy));
    }
}
