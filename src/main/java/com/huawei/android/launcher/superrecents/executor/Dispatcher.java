/*
 * Routes multi-device commands onto serial queues that all run on one shared pool of four threads.
 * There is one queue per device id for sync and network-change commands, one queue for syncing all
 * devices, and one queue for device-click selection. The per-device queues and the selection queue
 * cancel each other's pending selection work when new commands arrive, through the package-private
 * clear methods. Per-device queues are created lazily in a map guarded by mLock.
 */
package com.huawei.android.launcher.superrecents.executor;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.NamedThreadFactory;
import com.huawei.android.launcher.utils.thread.SerialExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * APP多端协同任务分发器
 */
public final class Dispatcher {
    /**
     * 机制简要介绍：
     * <p>
     * 1 对于同步任务命令，在执行前要清除选端命令；
     * <p>
     * 2 如果用户连续发起多个选端任务，最后一次生效，前面的选端命令被取消；
     * <p>
     * 3 如果一端任务同步被卡住，不会影响其余端任务同步；
     * <p>
     * 4 同步全部设备任务没有限制，保证所有的都被同步；
     */
    private final Object mLock = new Object();

    /**
     * Keyed by device id, and read or changed only while holding mLock.
     */
    private final Map<String, SyncTaskExecutor> mSyncTaskExecutors = new HashMap<>(4);

    /**
     * Core threads are allowed to time out, so idle threads exit after 8 seconds. The queue is unbounded, so
     * the rejection handler is reached only after shutdown, where it logs and drops the command.
     */
    private final ExecutorService mExecutorService =
            new ThreadPoolExecutor(
                    4,
                    4,
                    8,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    new NamedThreadFactory("super_recents"),
                    (runnable, executor) ->
                            Logger.info("SuperRecentsDispatcher", "task rejected " + runnable));

    {
        ((ThreadPoolExecutor) mExecutorService).allowCoreThreadTimeOut(true);
    }

    /**
     * Declared after mExecutorService because field initializers run in source order, and the
     * serial executors here and below take the pool in their constructors.
     */
    private final Executor mAllDevicesSyncTaskExecutor = new SerialExecutor(mExecutorService);

    private final SelectDeviceExecutor mSelectDeviceExecutor = new SelectDeviceExecutor(this);

    /**
     * Returns the existing queue for the id, or creates and stores one, so repeated calls for one
     * device share a single serial queue.
     */
    private Executor getSyncTaskExecutor(String deviceId) {
        synchronized (mLock) {
            SyncTaskExecutor executor = mSyncTaskExecutors.get(deviceId);
            if (executor == null) {
                executor = new SyncTaskExecutor(this);
                mSyncTaskExecutors.put(deviceId, executor);
            }
            return executor;
        }
    }

    public void offerSyncAllTasksCommand(Runnable command) {
        if (command == null) {
            return;
        }
        mAllDevicesSyncTaskExecutor.execute(command);
    }

    public void offerSyncTaskCommand(String deviceId, Runnable command) {
        if (TextUtils.isEmpty(deviceId) || command == null) {
            return;
        }
        // Goes through SyncTaskExecutor.execute, which first drops everything pending in the
        // device-click selection queue.
        getSyncTaskExecutor(deviceId).execute(command);
    }

    public void offerSelectDeviceCommandOnNetChanged(String deviceId, Runnable command) {
        if (TextUtils.isEmpty(deviceId) || command == null) {
            return;
        }
        // Uses the device's sync queue rather than the selection queue, so it runs in order with
        // that device's sync commands.
        getSyncTaskExecutor(deviceId).execute(command);
    }

    public void offerSelectDeviceCommandOnDeviceClicked(Runnable command) {
        if (command == null) {
            return;
        }
        mSelectDeviceExecutor.execute(command);
    }

    /**
     * Called by SelectDeviceExecutor before it queues a command, and holds mLock so no queue is
     * added or removed during the loop.
     */
    void clearSelectDeviceCommandsFromSyncTaskExecutors() {
        synchronized (mLock) {
            for (SyncTaskExecutor executor : mSyncTaskExecutors.values()) {
                executor.clearSelectDeviceCommands();
            }
        }
    }

    void clearSelectDeviceCommandsFromSelectDeviceExecutor() {
        mSelectDeviceExecutor.clearAllCommands();
    }

    public void clearSyncTaskExecutors(Collection<String> filterItems) {
        // Keeps only the queues whose ids are in filterItems. With queues for A, B and C and
        // filterItems [B], A and C are dropped, and a later command for A creates a new queue.
        if (filterItems == null || filterItems.isEmpty()) {
            // If items to filter are null, means to reserve none, then clear the whole map here.
            synchronized (mLock) {
                mSyncTaskExecutors.clear();
            }
            return;
        }
        synchronized (mLock) {
            Iterator<String> iterator = mSyncTaskExecutors.keySet().iterator();
            while (iterator.hasNext()) {
                if (filterItems.contains(iterator.next())) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    public Executor getCommonExecutor() {
        return mExecutorService;
    }
}
