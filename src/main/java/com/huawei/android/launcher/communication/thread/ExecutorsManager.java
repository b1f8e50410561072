package com.huawei.android.launcher.communication.thread;

import com.huawei.android.launcher.utils.thread.SerialExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Executors Manager: execute task by target device id.
 *
 */
public final class ExecutorsManager {
    private static final int INTI_DEVICE_SIZE = 4;
    /**
     * Guards the executor map, because HashMap is not safe across threads.
     */
    private final Object mLock = new Object();
    /**
     * One SerialExecutor per remote device id. Entries are created on demand and never removed
     * here.
     */
    private final Map<String, SerialExecutor> mSyncTaskExecutors = new HashMap<>(INTI_DEVICE_SIZE);

    /**
     * All tasks for the same device id share one executor, including a null id, which HashMap
     * accepts as a key.
     */
    private Executor getExecutor(String remoteDeviceId) {
        synchronized (mLock) {
            SerialExecutor executor = mSyncTaskExecutors.get(remoteDeviceId);
            if (executor == null) {
                executor = new SerialExecutor();
                mSyncTaskExecutors.put(remoteDeviceId, executor);
            }
            return executor;
        }
    }

    /**
     * execute task by target device Id.
     *
     * @param deviceId target device id.
     * @param runnable runnable
     */
    public void execute(String deviceId, Runnable runnable) {
        Executor executor = getExecutor(deviceId);
        // Runs outside the lock, so a slow submit does not block lookups for other devices.
        executor.execute(runnable);
    }
}
