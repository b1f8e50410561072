package com.huawei.android.launcher.quickstep;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.MainThreadExecutor;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.devices.tasks.LocalSnapshotFetcher;
import com.huawei.android.launcher.quickstep.util.HwRecentTaskCustomUtils;
import com.huawei.android.launcher.superrecents.ui.RemoteSnapshotFetcher;
import com.huawei.android.launcher.superrecents.ui.SnapshotFetcher;
import com.huawei.android.launcher.superrecents.ui.ThumbnailDataWrapper;
import com.huawei.android.launcher.superrecents.ui.ThumbnailLoadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Cache and optimizing higher resolution thumbnail requests
 */
public class TaskThumbnailCache {
    /**
     * Local and remote fetchers share one main-thread executor. Only the local one sees the
     * high-res loading state.
     */
    private final SnapshotFetcher mLocalSnapshotFetcher;
    private final SnapshotFetcher mRemoteSnapshotFetcher;

    private final HighResLoadingState mHighResLoadingState;

    public TaskThumbnailCache(Context context, Handler localMainThreadHandler, Handler remoteMainThreadHandler) {
        mHighResLoadingState = new HighResLoadingState(context);

        final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

        mLocalSnapshotFetcher = new LocalSnapshotFetcher(context, localMainThreadHandler, mainThreadExecutor,
                mHighResLoadingState);
        mRemoteSnapshotFetcher = new RemoteSnapshotFetcher(remoteMainThreadHandler, mainThreadExecutor);
    }

    /**
     * Update task thumbnail into local cache
     */
    public void updateThumbnailInCache(Task task) {
        // Always targets the local device's cache.
        mLocalSnapshotFetcher.updateSnapshotInCache(RecentsModel.getLocalDeviceInfo(), task);
    }

    /**
     * Update task thumbnail into local cache with given thumbnail data.
     * This only applies for local device for now
     *
     * @param id the task id of the task that wants to be cached
     * @param thumbnail the thumbnail data to cache
     */
    public void updateTaskSnapShot(int id, ThumbnailData thumbnail) {
        mLocalSnapshotFetcher.updateTaskSnapShot(RecentsModel.getLocalDeviceInfo(), id, thumbnail);
    }

    /**
     * Retrieve task's thumbnail from cache (which has already downloaded) or fetch `full res` thumbnail
     * in background if not cached yet.
     * This only applies for local device for now
     *
     * @param task the task to load its thumbnail in background
     * @param callback the callback to return the task thumbnail.
     * The callback can be invoked synchronously before this function finished if the thumbnail data
     * is loaded immediately
     * @return the load request of this task
     */
    public ThumbnailLoadRequest updateThumbnailInBackground(Task task, Consumer<ThumbnailData> callback) {
        // The wrapper is unwrapped to plain ThumbnailData. A null callback is allowed; the load
        // still runs.
        return mLocalSnapshotFetcher.updateSnapshotInBackground(RecentsModel.getLocalDeviceInfo(), task,
            (wrapper)->{
                if (callback != null) {
                    callback.accept(wrapper.getThumbnailData());
                }
            });
    }

    /**
     * Retrieve task's thumbnail from cache (which has already downloaded) or fetch `full res` thumbnail
     * in background if not cached yet.
     *
     * @param device the device on which the task runs
     * @param task the task to load its thumbnail in background
     * @param callback the callback to return the task thumbnail.
     * The callback can be invoked synchronously before this function finished if the thumbnail data
     * is loaded immediately
     * @return the load request of this task
     */
    public ThumbnailLoadRequest updateThumbnailInBackground(EnhancedDeviceBasicInfo device, Task task,
        Consumer<ThumbnailDataWrapper> callback) {
        // The device must not be null. Local results are wrapped again to fit the callback type.
        // Remote results go straight to the caller's callback.
        if (device.isLocalDevice()) {
            return updateThumbnailInBackground(task, (data) -> {
                if (callback != null) {
                    callback.accept(new ThumbnailDataWrapper(data));
                }
            });
        } else {
            return mRemoteSnapshotFetcher.updateSnapshotInBackground(device, task, callback);
        }
    }

    /**
     * Clears the cache.
     */
    public void clear() {
        // Clears both local and remote fetchers.
        mLocalSnapshotFetcher.clear();
        mRemoteSnapshotFetcher.clear();
    }

    /**
     * @return the size of the cache.
     */
    public int getCacheSize() {
        // Counts only local entries; remote thumbnails are not included.
        return mLocalSnapshotFetcher.getCacheSize(RecentsModel.getLocalDeviceInfo());
    }

    /**
     * Unlike high-res loading, preloading does not pause during fast flings.
     */
    public boolean isPreloadingEnabled() {
        // Preload only on devices that are not low ram, and only while visible
        return !mHighResLoadingState.mIsLowRamDevice && mHighResLoadingState.mIsVisible;
    }

    public HighResLoadingState getHighResLoadingState() {
        return mHighResLoadingState;
    }

    public static class HighResLoadingState {
        private boolean mIsVisible;
        private boolean mIsFlingingFast;
        // If loading high resolution thumbnail is currently enabled
        private boolean mIsHighResLoadingEnabled;
        // Initialize to low ram mode device first, then check lowRamMode again
        private boolean mIsLowRamDevice = true;

        private List<HighResLoadingStateChangedCallback> mCallbacks;

        public HighResLoadingState(Context context) {
            // The initial capacity is only a sizing hint; the list still grows past it.
            mCallbacks = new ArrayList<>(HwRecentTaskCustomUtils.getMaxRecentTasks());

            // With no context or no ActivityManager, the device stays treated as low-RAM, which
            // keeps high-res loading and preloading off.
            ActivityManager am = context != null ? context.getSystemService(ActivityManager.class) : null;
            if (am != null) {
                mIsLowRamDevice = am.isLowRamDevice();
            }
        }

        /**
         * Duplicates are not checked: a callback added twice is notified twice, and each remove
         * drops one copy.
         */
        public void addCallback(HighResLoadingStateChangedCallback callback) {
            mCallbacks.add(callback);
        }

        public void removeCallback(HighResLoadingStateChangedCallback callback) {
            mCallbacks.remove(callback);
        }

        public void setVisible(boolean visible) {
            mIsVisible = visible;
            updateState();
        }

        public void setFlingingFast(boolean flingingFast) {
            mIsFlingingFast = flingingFast;
            updateState();
        }

        private void updateState() {
            boolean wasEnabled = mIsHighResLoadingEnabled;
            // High-res loading needs normal RAM, visibility and no fast fling. Callbacks fire only
            // when this value flips. Walking backwards lets a callback remove itself without
            // skipping the others.
            mIsHighResLoadingEnabled = !mIsLowRamDevice && mIsVisible && !mIsFlingingFast;
            if (wasEnabled != mIsHighResLoadingEnabled) {
                for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                    mCallbacks.get(i).onHighResLoadingStateChanged(mIsHighResLoadingEnabled);
                }
            }
        }

        public boolean isHighResEnabled() {
            return mIsHighResLoadingEnabled;
        }

        public interface HighResLoadingStateChangedCallback {
            void onHighResLoadingStateChanged(boolean enabled);
        }
    }

}
