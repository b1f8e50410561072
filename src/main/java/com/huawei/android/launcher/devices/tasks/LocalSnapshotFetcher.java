/*
 * Supplies thumbnails for local recent tasks. It first tries the task's own thumbnail, then an LRU
 * cache keyed by task key, and otherwise fetches from the activity manager on a thread pool. Both
 * public update paths go through updateThumbnailInBackground, which returns a cancellable
 * ThumbnailLoadRequest when work is queued and null when the result was delivered at once.
 * Background results come back on the publish executor, which fills the cache and then runs the
 * caller's callback. A shared counter tracks queued loads, and a backlog of fifty or more is
 * logged.
 */
package com.huawei.android.launcher.devices.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskKeyLruCache;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.quickstep.TaskThumbnailCache;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.Preconditions;
import com.huawei.android.launcher.superrecents.move.HiWindowTaskReader;
import com.huawei.android.launcher.superrecents.move.HiWindowUtils;
import com.huawei.android.launcher.superrecents.ui.SnapshotFetcher;
import com.huawei.android.launcher.superrecents.ui.ThumbnailDataWrapper;
import com.huawei.android.launcher.superrecents.ui.ThumbnailLoadRequest;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class LocalSnapshotFetcher implements SnapshotFetcher {
    private static final String TAG = "LocalSnapshotFetcher";

    /**
     * Holds at most mCacheSize entries. Entries are added only by finished background loads, and
     * updateTaskSnapShot passes new data to it by task id.
     */
    private final TaskKeyLruCache<ThumbnailData> mCache;
    private final Handler mLoadingHandler;
    private final Executor mPublishExecutor;
    /**
     * Read on every request to pick the resolution. When high resolution is disabled, low
     * resolution is requested and a reduced thumbnail is accepted as final.
     */
    private final TaskThumbnailCache.HighResLoadingState mHighResLoadingState;
    private final int mCacheSize;
    /**
     * Incremented when a load is queued and decremented when its run starts, so it counts loads
     * still waiting on the pool.
     */
    private final AtomicInteger mThumbnailRunnableCount = new AtomicInteger();

    public LocalSnapshotFetcher(
        Context context,
        Handler handler,
        Executor publishExecutor,
        TaskThumbnailCache.HighResLoadingState hiResLoadingState
    ) {
        mLoadingHandler = handler;
        mPublishExecutor = publishExecutor;
        mHighResLoadingState = hiResLoadingState;
        // The same resource value sizes the cache and is what getCacheSize reports for any device.
        mCacheSize = context.getResources().getInteger(R.integer.recentsThumbnailCacheSize);
        mCache = new TaskKeyLruCache<>(mCacheSize);
    }

    @Override
    public void updateSnapshotInCache(EnhancedDeviceBasicInfo devInfo, Task task) {
        Preconditions.assertUiThread();
        if (task == null) {
            return;
        }
        // Only tasks with no thumbnail are loaded, and reduced resolution is allowed. The result
        // is simply stored on the task, and the returned request is dropped, so this load cannot
        // be cancelled.
        if (task.thumbnail == null) {
            updateThumbnailInBackground(task, true, thumbnail -> task.thumbnail = thumbnail);
        }
    }

    @Override
    public void updateTaskSnapShot(EnhancedDeviceBasicInfo deviceInfo, int taskId, ThumbnailData thumbnail) {
        Preconditions.assertUiThread();
        // Touches only the cache: no load is started and the Task object is not changed.
        mCache.updateIfAlreadyInCache(taskId, thumbnail);
    }

    @Override
    public ThumbnailLoadRequest updateSnapshotInBackground(
        EnhancedDeviceBasicInfo deviceInfo,
        Task task,
        Consumer<ThumbnailDataWrapper> callback
    ) {
        if (task == null || callback == null) {
            return null;
        }
        Launcher launcher = Launcher.getLauncher();
        // The UI-thread assertion is skipped only when a launcher exists and is in the
        // BACKGROUND_APP state.
        if (launcher == null || !launcher.isInState(LauncherState.BACKGROUND_APP)) {
            Preconditions.assertUiThread();
        }
        boolean lowResEnabled = !mHighResLoadingState.isHighResEnabled();
        // Reuses the task's own image when its bitmap is live and is either full resolution or low
        // resolution is acceptable. For example, with high resolution enabled, a reduced thumbnail
        // fails this test and a full one is loaded.
        if (isThumbnailValid(task.thumbnail) && (!task.thumbnail.reducedResolution || lowResEnabled)) {
            callback.accept(new ThumbnailDataWrapper(task.thumbnail));
            return null;
        }

        return updateThumbnailInBackground(
            task,
            lowResEnabled,
            new Consumer<ThumbnailData>() {
                @Override
                public void accept(ThumbnailData thumbnailData) {
                    // The loaded data is stored on the task before notifying, so a later call can
                    // take the fast path above.
                    task.thumbnail = thumbnailData;
                    callback.accept(new ThumbnailDataWrapper(thumbnailData));
                }
            });
    }

    @Override
    public void clear() {
        // Empties only the cache; thumbnails already set on Task objects are kept.
        mCache.evictAll();
    }

    @Override
    public int getCacheSize(EnhancedDeviceBasicInfo deviceInfo) {
        return mCacheSize;
    }

    /**
     * Requests a task to update the thumbnail for a task.
     * @return a request that can be cancelled if the caller is no longer interested in the result.
     */
    private ThumbnailLoadRequest updateThumbnailInBackground(
        Task task,
        boolean reducedResolution,
        Consumer<ThumbnailData> callback
    ) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !launcher.isInState(LauncherState.BACKGROUND_APP)) {
            Preconditions.assertUiThread();
        }
        final Task.TaskKey taskKey = task.key;
        if (taskKey == null) {
            return null;
        }
        final ThumbnailData cachedThumbnail = mCache.getAndInvalidateIfModified(taskKey);
        boolean isCachedThumbnailValid = isThumbnailValid(cachedThumbnail);
        // A conflict exists only when the cached image is reduced and full resolution is wanted. A
        // cached full image satisfies either request.
        boolean isReducedConflict = cachedThumbnail != null && cachedThumbnail.reducedResolution && !reducedResolution;
        boolean isHiWindowTask = HiWindowUtils.isHiWindowTask(task);
        boolean isThumbnailValid = isCachedThumbnailValid && !isReducedConflict;
        // HiWindow tasks always take the background path, even with a usable cached image, because
        // their taskSourceTips are read in the run. Other tasks with a usable cached image are
        // answered synchronously with empty tips.
        if (isThumbnailValid && !isHiWindowTask) {
            task.taskSourceTips = "";
            callback.accept(cachedThumbnail);
            return null;
        } else {
            ThumbnailLoadRequest thumbnailRunnable = new ThumbnailLoadRequest(mLoadingHandler, reducedResolution,
                task.key.id) {
                @Override
                public void run() {
                    // Decremented at the start of the run, whether the load later completes or is
                    // cancelled.
                    mThumbnailRunnableCount.decrementAndGet();
                    ThumbnailData thumbnailData;
                    // For a HiWindow task with a usable cache entry the cached data is reused;
                    // otherwise the image is fetched at the request's resolution.
                    if (isThumbnailValid) {
                        thumbnailData = cachedThumbnail;
                    } else {
                        thumbnailData = ActivityManagerWrapper.getInstance()
                            .getTaskThumbnail(task.key.id, getReducedResolution());
                    }
                    Bitmap thumbnail = thumbnailData.thumbnail;
                    if (thumbnail == null) {
                        // A missing bitmap is only logged; the data is still cached and published.
                        Logger.info(TAG, "ThumbnailLoadRequest invalid thumbnail, task: " + task.key.id);
                    }
                    task.taskSourceTips = !isHiWindowTask
                        ? ""
                        : HiWindowTaskReader
                        .getDeviceSourceTips(LauncherApplication.getActiveInstance(), task);

                    // Cancellation is checked here and again on the publish executor, so a request
                    // cancelled between threads neither fills the cache nor calls back.
                    if (isCanceled()) {
                        Logger.warn(TAG, "ThumbnailLoadRequest is canceled");
                        return;
                    }
                    mPublishExecutor.execute(() -> {
                        if (isCanceled()) {
                            Logger.warn(TAG, "ThumbnailLoadRequest is canceled");
                            return;
                        }
                        // The cache is written right before the callback. onEnd and
                        // setIsRunning(false) run only on this path, since cancelled requests
                        // return earlier.
                        mCache.put(task.key, thumbnailData);
                        callback.accept(thumbnailData);
                        onEnd();
                        setIsRunning(false);
                    });
                }
            };
            reportRunnableLeakIfNeed();
            // Uses the double task pool when it exists and falls back to the general thread pool;
            // either way the runnable is wrapped with a label.
            Executor threadpoolExecutor = ExecutorsEx.THREAD_DOUBLE_TASK_POOL_EXECUTOR;
            if (threadpoolExecutor == null) {
                Executors.THREAD_POOL_EXECUTOR.execute(
                    new TaskWrapper(thumbnailRunnable, "LocalSnapshotFetcher.updateThumbnailInBackground"));
            } else {
                threadpoolExecutor
                    .execute(new TaskWrapper(thumbnailRunnable, "LocalSnapshotFetcher.updateThumbnailInBackground.task"));
            }
            return thumbnailRunnable;
        }
    }

    private void reportRunnableLeakIfNeed() {
        mThumbnailRunnableCount.addAndGet(1);
        // Checked after incrementing, so the 50th outstanding load and every one after it logs.
        if (mThumbnailRunnableCount.get() >= 50) {
            Logger.info(TAG, "updateThumbnailInBackground thumbnailRunnable is leak");
        }
    }

    private boolean isThumbnailValid(ThumbnailData thumbnail) {
        // A thumbnail counts only when the data, its bitmap and the bitmap's live memory are all
        // present, so a recycled bitmap forces a reload.
        return thumbnail != null && thumbnail.thumbnail != null && !thumbnail.thumbnail.isRecycled();
    }
}
