/*
 * Tracks one offline grace period at a time. When a device drops, it records an absolute deadline
 * three minutes ahead and schedules a one-shot Timer; if that timer is not cancelled, it removes
 * the device from DevicesCache and tells the stored listener. A later online report resets the
 * deadline to Long.MAX_VALUE, cancels the timer and forgets the listener, so nothing fires. Each
 * new offline report replaces any pending timer and listener, so the controller holds only the
 * latest one.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import com.huawei.android.launcher.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备离线后的有效性控制器
 *
 */
public class DeviceValidityController {
    private static final String TAG = "DeviceValidityController";

    // 绝对时间，设备的有效期限，默认是Long.MAX_VALUE（永不过期）
    private long mValidity = Long.MAX_VALUE;

    // 保存对定时到后的Listener，用以发起定时器到时的回调
    private IDeviceOfflineWithValidityListener mListener;

    // 定时器
    private Timer mTimer;

    /**
     * 在离线状态下的处理，离线3分钟时间不重连的处理
     *
     * @param deviceBasicInfo 离线的设备信息
     * @param listener 离线且时间到后，发起回调的listener
     */
    public synchronized void handleDeviceTemporaryOffline(
        EnhancedDeviceBasicInfo deviceBasicInfo, IDeviceOfflineWithValidityListener listener) {
        Logger.info(TAG, "handleDeviceTemporaryOffline: " + deviceBasicInfo);
        if (deviceBasicInfo == null) {
            Logger.info(TAG, "handleDeviceTemporaryOffline: deviceInfo is null");
            return;
        }

        // 3 * 60 * 1000 = 180000 ms, which is three minutes.
        final long offlineDeviceValidity = 3 * 60 * 1000L;

        // 初始化下线设备有效期
        mValidity = System.currentTimeMillis() + offlineDeviceValidity;

        // 初始化监听器
        mListener = listener;

        // 启动定时器,定时3分钟不上线，就会删除，认为此设备已经失效
        setTimer(deviceBasicInfo);
    }

    /**
     * 设备上线
     *
     * @param deviceInfo 上线设备信息
     */
    public synchronized void handleDeviceOnline(EnhancedDeviceBasicInfo deviceInfo) {
        if (deviceInfo == null) {
            Logger.info(TAG, "handleDeviceOnline: deviceInfo is null");
            return;
        }

        mValidity = Long.MAX_VALUE;

        // This cancel runs under the same lock the timer task takes. A task that has not yet
        // entered its synchronized block then finds mTimer changed and returns without acting.
        releaseTimer();

        mListener = null;
    }

    private void setTimer(EnhancedDeviceBasicInfo deviceInfo) {
        Logger.info(TAG, "setTimer is set");

        releaseTimer();
        // A new Timer is made for each schedule because a cancelled Timer accepts no more tasks.
        // The local copy lets the task check whether it is still the current one.
        final Timer timer = new Timer("Timer-DeviceValidityController");
        mTimer = timer;
        // The delay is the deadline minus now. Called right after handleDeviceTemporaryOffline
        // sets the deadline, it comes to about 180000 ms.
        mTimer.schedule(
            new TimerTask() {
                @Override
                public void run() {
                    Logger.info(TAG, "timer is up");
                    // Runs on the timer's own thread; cancelling here lets that thread end, and
                    // clearing mListener before the call makes it fire once.
                    IDeviceOfflineWithValidityListener listener;
                    synchronized (DeviceValidityController.this) {
                        if (mTimer != timer) {
                            return;
                        }
                        releaseTimer();
                        listener = mListener;
                        mListener = null;
                    }

                    // The cache removal and the listener callback run after the synchronized
                    // block, so the lock is not held while they execute.
                    if (deviceInfo != null) {
                        DevicesCache.getInstance().removeRemoteDeviceById(deviceInfo.getDeviceId());
                    }

                    if (listener != null && deviceInfo != null) {
                        listener.onDeviceOfflineWithValidity(deviceInfo);
                    }
                }
            },
            mValidity - System.currentTimeMillis());
    }

    private void releaseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
