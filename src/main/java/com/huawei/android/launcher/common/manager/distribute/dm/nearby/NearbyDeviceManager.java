/*
 * Binds the device manager service on a background executor and shifts the LNN gear for a package
 * once that service is connected. Two atomic flags track binding and connection. The connection
 * listener sets the connected flag and then runs any gear request that arrived while disconnected.
 * Only the newest request is kept: each new request clears the pending one, then runs at once if
 * connected or waits otherwise.
 */
package com.huawei.android.launcher.common.manager.distribute.dm.nearby;

import android.content.Context;
import android.os.UserHandle;
import android.system.Os;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hwddmp.client.DeviceManager;
import com.huawei.hwddmp.deviceinfo.GearMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Relative DeviceManager API for NearbyDevice.
 *
 */
public class NearbyDeviceManager {
    private static final String TAG = NearbyDeviceManager.class.getSimpleName();

    /**
     * Set by bindService and cleared by unbindService through compare-and-set, so repeated binds
     * or unbinds act only once until the opposite call comes.
     */
    private final AtomicBoolean mBoundService = new AtomicBoolean(false);

    /**
     * Written by the connection callbacks and cleared by unbindService; it decides whether
     * shiftLNNGear runs a request now or queues it.
     */
    private final AtomicBoolean mServiceConnected = new AtomicBoolean(false);

    protected final DeviceManager mDeviceManager;

    /**
     * Holds at most one pending task, because shiftLNNGear clears it before each add;
     * runShiftLNNGearTask drains it on connect.
     */
    private List<ShiftLNNGearTask> mRunnables = new ArrayList<>(8);

    /**
     * NearbyDeviceManager.
     *
     * @param context Context
     */
    public NearbyDeviceManager(Context context) {
        // Field initializers run before the constructor body, so mListener is already non-null
        // when it is handed to the device manager here.
        mDeviceManager = new DeviceManager(context.getApplicationContext(), mListener);
    }

    /**
     * Bind the device manager service for the current user.
     */
    public void bindService() {
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            if (mBoundService.compareAndSet(false, true)) {
                Logger.info(TAG, "bindService");

                // The user is read when the task runs, not when bindService was called.
                final int id = ActivityManagerEx.getCurrentUser();
                UserHandle user = UserHandleEx.getUserHandle(id);
                mDeviceManager.bindServiceAsUser(user);
            } else {
                Logger.info(TAG, "service has binded");
            }
        });
    }

    /**
     * 重新绑定服务。
     *
     * @param id 需要切换到的userId
     */
    protected void rebindService(final int id) {
        // Binds as the given user without reading or changing the bound flag.
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            if (mDeviceManager != null) {
                UserHandle user = UserHandleEx.getUserHandle(id);
                mDeviceManager.bindServiceAsUser(user);
            }
        });
    }

    /**
     * Unbind service.
     */
    public void unbindService() {
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            // Cleared first, even when nothing is bound, so gear requests made after this point
            // queue instead of running.
            mServiceConnected.set(false);

            if (mBoundService.compareAndSet(true, false)) {
                Logger.info(TAG, "unbindService");
                mDeviceManager.unbindDevMonitor();
            } else {
                Logger.info(TAG, "service has unbinded");
            }
        });
    }

    protected void onServiceConnected() {
        Logger.info(TAG, "onServiceConnected");

        mServiceConnected.set(true);

        runShiftLNNGearTask();
    }

    protected void onServiceDisconnected() {
        Logger.info(TAG, "onServiceDisconnected");

        mServiceConnected.set(false);
    }

    /**
     * Shift the LNN gear, or keep the request until the service is connected.
     *
     * @param packageName    Package name
     * @param modeCycle      Query cycle of lnn.
     * @param isWeakUpDevice Whether to wake up the device.
     */
    public void shiftLNNGear(String packageName, long modeCycle, boolean isWeakUpDevice) {
        ShiftLNNGearTask task = new ShiftLNNGearTask(packageName, modeCycle, isWeakUpDevice);
        // Drops any earlier queued request: for example, requests A then B made while disconnected
        // leave only B to run on connect.
        mRunnables.clear();

        if (mServiceConnected.get()) {
            task.run();
        } else {
            mRunnables.add(task);
        }
    }

    public void onDestroy() {
        unbindService();
        mRunnables.clear();
    }

    private void runShiftLNNGearTask() {
        if (!CollectionUtil.isListEmpty(mRunnables)) {
            // Only the first entry is run, since the list never holds more than one.
            mRunnables.get(0).run();
            mRunnables.clear();
        }
    }

    private class ShiftLNNGearTask implements Runnable {
        private final String mPackageName;

        private final long mModeCycle;

        private final boolean mIsWeakUpDevice;

        private ShiftLNNGearTask(String packageName, long modeCycle, boolean isWeakUpDevice) {
            this.mPackageName = packageName;
            this.mModeCycle = modeCycle;
            this.mIsWeakUpDevice = isWeakUpDevice;
        }

        @Override
        public void run() {
            Logger.info(TAG, "shiftLNNGear");

            // Run shiftLNNGear on a worker thread
            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
                GearMode gearMode = new GearMode.Builder(
                        mModeCycle, 0L, mIsWeakUpDevice
                ).build();
                // Runs on the pool, so shiftLNNGear and run return before this service call
                // completes; the process id is passed as a decimal string.
                mDeviceManager.shiftLNNGear(
                        mPackageName, Integer.toString(Os.getpid()), null, gearMode
                );
            }, "NearbyDeviceManager.run"));
        }
    }

    private DeviceManager.ServiceConnectionListener mListener = new DeviceManager.ServiceConnectionListener() {
        @Override
        public void onServiceConnected() {
            NearbyDeviceManager.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected() {
            NearbyDeviceManager.this.onServiceDisconnected();
        }
    };
}
