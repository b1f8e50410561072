/*
 * Watches for the helper activity being destroyed in quick succession. Each onDestroy compares the
 * uptime clock with the previous destroy time. A gap above the interval resets the counter, and a
 * gap at or below it increments the counter. When the count reaches the limit, an operation with
 * event id 1012 is sent to the collaboration service and the count restarts. The limit and
 * interval default to 50 and 200 ms and can be changed with setFixMonitorParams.
 */
package com.huawei.android.launcher.castworkspace.manager;

import android.os.SystemClock;

import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.service.ICastCollaborationService;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.communication.entry.CastOperate;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 监控FixActivity是否出现异常(频繁创建销毁)
 */
public class CastFixMonitor {
    private static final String TAG = "CastFixMonitor";

    private final AtomicInteger mFixRecordTimes = new AtomicInteger(0);
    private final AtomicLong mFixDestroyTimestamp = new AtomicLong(0);
    // 异常上限
    private int mFixDestroyTimesLimit = 50;
    // 判断异常方法为 当前的与上一次的差值 < mDestroyIntervalMillis
    private long mDestroyIntervalMillis = 200;

    private CastFixMonitor() {
    }

    public static CastFixMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setFixMonitorParams(int fixDestroyTimesLimit, long destroyIntervalMillis) {
        mFixDestroyTimesLimit = fixDestroyTimesLimit;
        mDestroyIntervalMillis = destroyIntervalMillis;
    }

    public void onDestroy() {
        long currentTime = SystemClock.uptimeMillis();
        long destroyTimeLastTime = mFixDestroyTimestamp.get();
        // The new time is stored before any check, so the next call measures from this destroy
        // even when this one is rejected.
        mFixDestroyTimestamp.set(currentTime);
        // A time earlier than the stored one would give a negative gap, so the counter is left
        // untouched.
        if (currentTime < destroyTimeLastTime) {
            Logger.warn(TAG, "invalid record time");
            return;
        }
        long interval = currentTime - destroyTimeLastTime;
        if (interval > mDestroyIntervalMillis) {
            Logger.info(TAG, "normal destroy, reset record times.");
            mFixRecordTimes.set(0);
            return;
        }
        // With the 200 ms default, destroys at 1000 and 1150 ms are 150 ms apart and raise the
        // count; a next one at 1500 ms is 350 ms apart and resets it.
        int currentTimes = mFixRecordTimes.addAndGet(1);
        Logger.info(TAG, "record fix activity exception: " + currentTimes);
        if (currentTimes >= mFixDestroyTimesLimit) {
            Logger.warn(TAG, "FixActivity abnormal destroy times exceeds the limit.");
            notifySinkFixException();
            mFixRecordTimes.set(0);
        }
    }

    private void notifySinkFixException() {
        ICastCollaborationService service = CastCollaborationManager.getInstance().getCastCollaborationService();
        // Without a service nothing is reported, but onDestroy still resets the count.
        if (service == null) {
            return;
        }
        service.phoneStyleCastOperation(
            new CastOperate.Builder().setEventId(1012).create(), null);
    }

    private static class InstanceHolder {
        private static final CastFixMonitor INSTANCE = new CastFixMonitor();
    }
}
