/*
 * Keeps the list of local recent tasks and serves it to callers, loading on mLoadingExecutor and
 * delivering on mPublishExecutor. Task-stack events bump a change id. getTasks stamps each load
 * with the id it started from and reuses the cached list while that id is still current and the
 * last load had enough detail. A load reads recent tasks for the current user, reverses their
 * order, builds Task objects with or without descriptions, and drops tasks that should be skipped
 * or whose package is in the update list. Callbacks from getTasks receive copies of mTasks, so
 * later reloads leave their lists unchanged.
 */
package com.huawei.android.launcher.devices.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.SparseBooleanArray;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.KeyguardManagerCompat;
import com.android.systemui.shared.system.TaskDescriptionCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.quickstep.RecentTaskThumbnailHelper;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.TaskIconCache;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.HwRecentTaskCustomUtils;
import com.huawei.android.launcher.quickstep.util.HwRecentsLockUtils;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.superrecents.ui.TaskList;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class LocalTaskList extends TaskStackChangeListener implements TaskList {
    private static final String TAG = "LocalTaskList";

    private final Context mContext;
    private final KeyguardManagerCompat mKeyguardManager;
    private final Executor mLoadingExecutor;
    private final Executor mPublishExecutor;
    /**
     * Cleared and refilled under its own monitor by each getTasks load. Task-removed events edit
     * it in place.
     */
    private final List<Task> mTasks = new CopyOnWriteArrayList<>();

    /**
     * Bumped by every stack event and by notifyChanged. It starts at 1 while mLastLoadedId starts
     * at 0, so the first getTasks call always loads.
     */
    private AtomicInteger mChangeId = new AtomicInteger(1);
    /**
     * The change id that the last finished getTasks load started with; when it equals mChangeId,
     * mTasks counts as current.
     */
    private AtomicInteger mLastLoadedId = new AtomicInteger();
    /**
     * Whether mTasks holds key-only tasks. Such a load can serve key-only requests but not full
     * ones.
     */
    private boolean mIsLastLoadHadKeysOnly;
    /**
     * One-shot flag: only the next onTaskStackChanged is swallowed without bumping the change id.
     */
    private boolean mIsIgnoreStackChanged = false;

    public LocalTaskList(Context context, Executor loadingExecutor, Executor publishExecutor) {
        mContext = context.getApplicationContext();
        mLoadingExecutor = loadingExecutor;
        mPublishExecutor = publishExecutor;
        mKeyguardManager = new KeyguardManagerCompat(context);
        // From here on, stack events from the activity manager drive mChangeId.
        ActivityManagerWrapper.getInstance().registerTaskStackListener(this);
        HwRecentsLockUtils.updateTaskCacheFromDatabase(context);
    }

    public void getTaskKeys(
        EnhancedDeviceBasicInfo deviceBasicInfo,
        int numTasks,
        Consumer<List<Task>> callback
    ) {
        // Loads at most numTasks tasks as keys only and hands them over without touching mTasks or
        // the change ids.
        mLoadingExecutor.execute(() -> {
            List<Task> tasks = loadTasksInBackground(numTasks, true);
            mPublishExecutor.execute(() -> {
                if (callback == null) {
                    return;
                }
                callback.accept(tasks);
            });
        });
    }

    @Override
    public int getTasks(EnhancedDeviceBasicInfo deviceBasicInfo, boolean loadKeysOnly, Consumer<List<Task>> callback) {
        // Read before loading. If the stack changes during the load, the stored mLastLoadedId is
        // already behind and the next call reloads.
        final int changeId = mChangeId.get();
        // Callbacks receive a copy of mTasks taken whole, so a load refilling it meanwhile is not
        // seen half done.
        Runnable callbackRunnable = callback == null ? null : () -> callback.accept(copyTasks());
        // A full load serves either kind of request; a key-only load serves only key-only
        // requests. For example, if the last load was key-only and a full list is requested,
        // canUseLastLoad is false.
        boolean canUseLastLoad = !mIsLastLoadHadKeysOnly || loadKeysOnly;
        boolean alreadyLoaded = mLastLoadedId.get() == mChangeId.get() && canUseLastLoad;
        // Even when the ids match, a list still at the initial id and empty is loaded again, so an
        // empty first result is never treated as final.
        if (alreadyLoaded && mChangeId.get() <= 1 && mTasks.size() <= 0) {
            Logger.info(TAG, "getTasks need load tasks when first ");
        } else if (alreadyLoaded) {
            Logger.dbg(TAG, "getTasks for callback accept mMainThreadExecutor execute");
            if (callbackRunnable != null) {
                mPublishExecutor.execute(callbackRunnable);
            }
            // Callers can pass this id to isTaskListValid later to learn whether their list is
            // still current.
            return changeId;
        }

        mLoadingExecutor.execute(() -> {
            final List<Task> tasks = loadTasksInBackground(HwRecentTaskCustomUtils.getMaxRecentTasks(), loadKeysOnly);

            // Cleared and refilled under the lock that copyTasks and the readers take, so they
            // never see a half-refilled list.
            synchronized (mTasks) {
                mTasks.clear();
                mTasks.addAll(tasks);
            }

            // Stamped with the id read before loading, not the current one.
            mLastLoadedId.set(changeId);
            mIsLastLoadHadKeysOnly = loadKeysOnly;

            Runnable publishRunnable = callback == null ? null : () -> callback.accept(copyTasks());
            if (publishRunnable != null) {
                // Runs on the loading thread before publishing. In third-home mode it fills
                // thumbnails of the last two loaded tasks, which are the same objects now held in
                // mTasks.
                preloadLastTwoTask(tasks);
                mPublishExecutor.execute(() -> {
                    publishRunnable.run();
                    Logger.info(TAG, "getTasks, mMainThreadExecutor finish");
                });
            }

            // Runs after every load, with or without a callback.
            AppMultiTask.getInstance().notifyCountChange(mTasks, mContext.getPackageManager());
        });

        return changeId;
    }

    private List<Task> copyTasks() {
        synchronized (mTasks) {
            return new ArrayList<>(mTasks);
        }
    }

    public Optional<Task> getTaskByKeyId(EnhancedDeviceBasicInfo deviceBasicInfo, int keyId) {
        synchronized (mTasks) {
            for (Task task : mTasks) {
                // Returns the first task whose key id matches; null tasks and null keys are
                // skipped.
                if (task != null && task.key != null && task.key.id == keyId) {
                    return Optional.of(task);
                }
            }
        }
        return Optional.empty();
    }

    public void releaseTask(EnhancedDeviceBasicInfo deviceBasicInfo) {
        // Recycles tasks only in third-home mode, and the tasks stay in mTasks.
        if (!isThirdHome()) {
            return;
        }
        for (Task task : mTasks) {
            if (task == null) {
                continue;
            }
            task.recycle();
        }
    }

    public int getTaskCount(EnhancedDeviceBasicInfo deviceBasicInfo) {
        synchronized (mTasks) {
            return mTasks.size();
        }
    }

    @Override
    public String dumpTaskList() {
        return String.format(Locale.ENGLISH, "launcher recent task, localTask: %d. ", mTasks.size());
    }

    @Override
    public boolean isTaskListValid(EnhancedDeviceBasicInfo deviceBasicInfo, int recentsViewChangeId) {
        // True only while no change event has arrived since the id that getTasks handed out.
        return mChangeId.get() == recentsViewChangeId;
    }

    public void notifyChanged(EnhancedDeviceBasicInfo deviceInfo) {
        // Makes the next getTasks call reload.
        mChangeId.incrementAndGet();
    }

    @Override
    public void onTaskStackChanged() {
        // The first stack change after setIgnoreStackChanged is dropped and the flag is cleared.
        if (mIsIgnoreStackChanged) {
            mIsIgnoreStackChanged = false;
            return;
        }
        mChangeId.incrementAndGet();
    }

    @Override
    public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
        mChangeId.incrementAndGet();
    }

    @Override
    public void onActivityUnpinned() {
        mChangeId.incrementAndGet();
    }

    @Override
    public void onTaskDisplayChanged(int taskId, int newDisplayId) {
        super.onTaskDisplayChanged(taskId, newDisplayId);
        mChangeId.incrementAndGet();
    }

    @Override
    public void onTaskRemoved(int taskId) {
        mChangeId.incrementAndGet();
        TaskIconCache iconCache = RecentsModel.INSTANCE.get(mContext).getIconCache();
        if (iconCache != null) {
            iconCache.removeTaskCache(taskId);
        }
        // Removes the task from the cached list at once and drops its icon cache entry. The id
        // bump still makes the next getTasks reload.
        mTasks.removeIf(task -> task != null && task.key != null && task.key.id == taskId);
    }

    /**
     * 1.获取最近任务列表
     * 2.任务列表倒序排列
     * 3.加入任务列表
     */
    private List<Task> loadTasksInBackground(int numTasks, boolean loadKeysOnly) {
        final int currentUserId = UserHandleCompat.getCurrentUserId();
        SystemTraceHelper.traceBegin("local:loadTasksInBackground");

        List<ActivityManager.RecentTaskInfo> rawTasks = HwRecentTaskCustomUtils
            .getRecentTasks(numTasks, currentUserId, "loadTasksInBackground");
        Logger.ii(TAG, "loadTasksInBackground:" + rawTasks.size() + " numTasks:" + numTasks + " currentUserId:"
            + currentUserId);
        // Reversed in place before tasks are built, so finalTasks and preloadLastTwoTask follow
        // the reversed order.
        Collections.reverse(rawTasks);
        MiddleGroundUtils.printMiddleGroundLogs(rawTasks, TAG);

        // Caches the lock state per user for one load, so each user is queried at most once per
        // load.
        SparseBooleanArray lockedUserCache = new SparseBooleanArray() {
            @Override
            public boolean get(int userId) {
                // indexOfKey tells an absent user apart from a cached false, which plain get would
                // return in both cases.
                if (indexOfKey(userId) < 0) {
                    put(userId, mKeyguardManager.isDeviceLocked(userId));
                }
                return super.get(userId);
            }
        };

        Map<String, Boolean> secure = null;
        // The secure map is built only while a task removal is in progress; otherwise
        // shouldTaskIgnore gets null.
        if (HwRecentsTaskUtils.isInRemoveTask() || HwRecentTaskCustomUtils.isRemovingTask()) {
            secure = HwRecentsTaskUtils.refreshToCache(mContext);
            HwRecentsTaskUtils.refreshPlayingMusicUidSet();
        }
        List<Task> finalTasks = new ArrayList<>(HwRecentTaskCustomUtils.getMaxRecentTasks());
        // One start time for the whole load, shared by every skip check.
        final long startTimeMs = SystemClock.elapsedRealtime();

        for (ActivityManager.RecentTaskInfo rawTask : rawTasks) {
            Task task;
            Task.TaskKey taskKey = new Task.TaskKey(rawTask);
            if (!loadKeysOnly) {
                ActivityManager.TaskDescription taskDescription = rawTask.taskDescription;
                TaskDescriptionCompat descriptionCompat = new TaskDescriptionCompat(taskDescription);

                // Free-form support is assumed when multi-window is unsupported; otherwise the
                // task key decides.
                boolean isSupportHwFreeform = !MultiWindow.isSupport() || taskKey.supportHwFreeForm();
                task = new Task(taskKey, descriptionCompat.getPrimaryColor(), descriptionCompat.getBackgroundColor(),
                    isSupportHwFreeform, lockedUserCache.get(taskKey.userId), taskDescription, null);
            } else {
                // Key-only tasks are built without colors, lock state or description.
                task = new Task(taskKey);
            }
            boolean shouldIgnore = shouldTaskIgnore(secure, rawTask, task, startTimeMs);
            if (shouldIgnore) {
                continue;
            }
            finalTasks.add(task);
        }
        printFinalTasks(finalTasks);
        SystemTraceHelper.traceEnd();
        // Thumbnail helper initialisation runs only after full loads.
        if (!loadKeysOnly) {
            RecentTaskThumbnailHelper.loadThumbInit(false);
        }
        return finalTasks;
    }

    public void loadTasksForProRecent(
        EnhancedDeviceBasicInfo deviceBasicInfo,
        Consumer<List<Task>> callback
    ) {
        mLoadingExecutor.execute(() -> {
            // A full load of the maximum count, passed straight to the callback without updating
            // mTasks or the change id bookkeeping.
            List<Task> tasks = loadTasksInBackground(HwRecentTaskCustomUtils.getMaxRecentTasks(), false);
            if (callback != null) {
                mPublishExecutor.execute(() -> callback.accept(tasks));
            }
        });
    }

    private void printFinalTasks(List<Task> finalTasks) {
        // The id list is built only when info logging is enabled.
        if (Logger.isHwInfoEnable()) {
            StringBuilder out = new StringBuilder(16);
            for (Task task : finalTasks) {
                out.append(task.key.id)
                    .append("(")
                    .append(task.key.displayId)
                    .append(")mode=")
                    .append(task.key.windowingMode)
                    .append(" ");
            }
            Logger.info(TAG, "loadTasksInBackground finalTasks:" + out.toString());
        }
    }

    /**
     * 1.需要跳过加载的任务忽略
     * 2.如果任务包名在更新列表里面需要隐藏
     */
    private boolean shouldTaskIgnore(Map<String, Boolean> secure, ActivityManager.RecentTaskInfo task, Task item,
        long startTimeMs) {
        boolean shouldSkipLoadTask = HwRecentTaskCustomUtils
            .shouldSkipLoadTask(mContext, secure, task, item, startTimeMs);
        if (shouldSkipLoadTask) {
            Logger.info(TAG, "should skip load task:" + item);
            return true;
        }

        // Without a top component the update-list check cannot run, so the task is kept.
        if (item.getTopComponent() == null) {
            return false;
        }
        if (ActivityUtil.getUpdatePackageList().contains(item.getTopComponent().getPackageName())) {
            Logger.info(TAG, "update package hide task:" + item);
            return true;
        }
        return false;
    }

    private void preloadLastTwoTask(List<Task> orderedTaskList) {
        if (!isThirdHome()) {
            return;
        }

        // Fetches reduced-resolution thumbnails for the last two tasks, or for the only task, and
        // skips tasks that already have one. An empty list does nothing.
        int orderedTaskSize = orderedTaskList.size();
        if (orderedTaskSize >= 2) {
            int lastTaskPos = orderedTaskSize - 1;
            if (orderedTaskList.get(lastTaskPos).thumbnail == null) {
                orderedTaskList.get(lastTaskPos).thumbnail = ActivityManagerWrapper.getInstance()
                    .getTaskThumbnail(orderedTaskList.get(lastTaskPos).key.id, true);
            }

            int lastPrevTaskPos = orderedTaskSize - 2;
            if (orderedTaskList.get(lastPrevTaskPos).thumbnail == null) {
                orderedTaskList.get(lastPrevTaskPos).thumbnail = ActivityManagerWrapper.getInstance()
                    .getTaskThumbnail(orderedTaskList.get(lastPrevTaskPos).key.id, true);
            }
        } else if (orderedTaskSize == 1) {
            if (orderedTaskList.get(0).thumbnail != null) {
                return;
            }
            orderedTaskList.get(0).thumbnail = ActivityManagerWrapper.getInstance()
                .getTaskThumbnail(orderedTaskList.get(0).key.id, true);
        }
    }

    private boolean isThirdHome() {
        return TouchInteractionService.isThirdHome();
    }

    public void setIgnoreStackChanged() {
        mIsIgnoreStackChanged = true;
    }
}
