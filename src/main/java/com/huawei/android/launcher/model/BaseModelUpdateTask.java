/*
 * Base for background jobs that change launcher model data and then push the results to the UI. A
 * caller first gives init the shared application, model, app list, UI handler and BgDataModel. run
 * then forwards the app, app list and data model to the subclass's execute. Subclasses report
 * changes by wrapping work in a CallbackTask and passing it to scheduleCallbackTask, which posts
 * it to the UI handler and runs it only if the model's callbacks are still the ones seen when it
 * was scheduled.
 */
package com.huawei.android.launcher.model;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherDeferredHandler;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.MultiHashMap;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.List;

/**
 * Base class for tasks which update launcher data.
 */
public abstract class BaseModelUpdateTask implements Runnable {
    /**
     * Shared with subclasses; the helpers below read the current callbacks and loader state
     * through it, and their null checks cover calls made before init.
     */
    protected LauncherModel mModel;

    private LauncherApplication mApp;

    private AllIdleAppsList mAllAppsList;

    private LauncherDeferredHandler mUiExecutor;

    private BgDataModel mBgDataModel;

    /**
     * init method.
     *
     * @param app Context
     * @param model LauncherModel
     * @param allAppsList AllAppsList
     * @param uiExecutor LauncherDeferredHandler
     * @param bgDataModel BgDataModel
     */
    public void init(final LauncherApplication app, final LauncherModel model,
            final AllIdleAppsList allAppsList, final LauncherDeferredHandler uiExecutor, final BgDataModel bgDataModel) {
        this.mApp = app;
        this.mModel = model;
        this.mAllAppsList = allAppsList;
        this.mUiExecutor = uiExecutor;
        this.mBgDataModel = bgDataModel;
    }

    /**
     * Calls execute with whatever init stored; if init was never called, all three arguments are
     * null.
     */
    @Override
    public final void run() {
        execute(mApp, mAllAppsList, mBgDataModel);
    }

    public abstract void execute(
            LauncherApplication app, AllIdleAppsList allAppsList, BgDataModel dataModel);

    /**
     * Reads the callbacks now, on the calling thread, and again when the posted runnable runs on
     * the UI handler. If the model has switched to another callbacks object in between, or has
     * none, the task is dropped without notice, so work built for one callbacks object is never
     * delivered to another.
     */
    final void scheduleCallbackTask(final CallbackTask task) {
        final LauncherModel.Callbacks callbacks = mModel.getCallback();
        mUiExecutor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        LauncherModel.Callbacks currentCallbacks = mModel.getCallback();
                        if (callbacks == currentCallbacks &&
                            currentCallbacks != null) {
                            task.execute(callbacks);
                        }
                    }
                });
    }

    /**
     * Returns false when there are no callbacks, since instanceof fails on null.
     */
    final boolean isLauncherCallBackExists() {
        return mModel.getCallback() instanceof Launcher;
    }

    /**
     * Return the state of the LoaderTask running thread.
     * @return {@code true} if run, otherwise {@code false}
     */
    public boolean isLoaderTaskRunning() {
        return mModel != null && mModel.isLoaderTaskRunning();
    }

    public boolean hasLoadWorkspace() {
        return mModel != null && mModel.hasLoadWorkspace();
    }

    /**
     * Locks on this task object only. Returns quietly when the model or its pending list is
     * absent, and the task is then not queued.
     */
    synchronized void addTaskToPendingList(PendingPackageUpdatedTask pendingTask) {
        if (mModel == null || mModel.getPendingUpdate() == null) {
            return;
        }
        mModel.getPendingUpdate().add(pendingTask);
    }

    /**
     * Same as the five-argument form with notifyShortCutRemoved set to false.
     */
    void bindUpdatedShortcuts(
            final List<ShortcutInfo> updatedShortcuts, final List<ShortcutInfo> removedShortcuts,
            final UserHandleCompat user, final boolean updateAllShortcuts) {
        bindUpdatedShortcuts(updatedShortcuts, removedShortcuts, user, updateAllShortcuts, false);
    }

    void bindUpdatedShortcuts(
            final List<ShortcutInfo> updatedShortcuts, final List<ShortcutInfo> removedShortcuts,
            final UserHandleCompat user, final boolean updateAllShortcuts,
            final boolean notifyShortCutRemoved) {
        // Posts nothing when both lists are empty. The list objects themselves reach the UI-side
        // call, so later changes to them are visible when it runs.
        if (!updatedShortcuts.isEmpty() || !removedShortcuts.isEmpty()) {
            CallbackTask r = new CallbackTask() {
                @Override
                public void execute(LauncherModel.Callbacks callbacks) {
                    callbacks.bindShortcutsChanged(updatedShortcuts,
                            removedShortcuts, user, updateAllShortcuts, notifyShortCutRemoved);
                }
            };
            scheduleCallbackTask(r);
        }
    }

    void bindDeepShortcuts(BgDataModel dataModel) {
        // The map's copy() is taken here on the calling thread, so the UI binds what the map held
        // when this was scheduled, not when the callback is delivered.
        MultiHashMap<ComponentKey, ShortcutInfoCompat> shortcutMapCopy =
                dataModel.getBgDeepShortcutMap().copy();
        CallbackTask r = new CallbackTask() {
            @Override
            public void execute(LauncherModel.Callbacks callbacks) {
                callbacks.bindDeepShortcutMap(shortcutMapCopy);
            }
        };
        scheduleCallbackTask(r);
    }
}
