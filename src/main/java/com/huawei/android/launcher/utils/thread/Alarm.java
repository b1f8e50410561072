package com.huawei.android.launcher.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot timer on the main thread. Setting it again moves the time it fires; the listener is
 * called once, when the time comes.
 */
public class Alarm implements Runnable {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Uptime at which the alarm is due; 0 when none is set.
     */
    private long mAlarmTriggerTime;

    /**
     * Whether this alarm has a run of itself queued on the handler.
     */
    private boolean mWaitingForCallback;

    private OnAlarmListener mAlarmListener;

    private boolean mAlarmPending = false;

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        mAlarmListener = alarmListener;
    }

    /**
     * Sets the alarm to go off the given milliseconds from now, replacing any time set before.
     */
    public void setAlarm(long millisecondsInFuture) {
        long currentTime = SystemClock.uptimeMillis();
        mAlarmPending = true;
        long oldTriggerTime = mAlarmTriggerTime;
        mAlarmTriggerTime = currentTime + millisecondsInFuture;

        // A queued run that comes later than the new time is taken back; one that comes earlier
        // finds the alarm not yet due and queues itself again.
        if (mWaitingForCallback && oldTriggerTime > mAlarmTriggerTime) {
            mHandler.removeCallbacks(this);
            mWaitingForCallback = false;
        }
        if (!mWaitingForCallback) {
            mHandler.postDelayed(this, millisecondsInFuture);
            mWaitingForCallback = true;
        }
    }

    public void cancelAlarm() {
        mAlarmPending = false;
        mAlarmTriggerTime = 0;
        mHandler.removeCallbacks(this);
        mWaitingForCallback = false;
    }

    /**
     * Cancels the alarm and forgets its listener.
     */
    public void cancelAndClear() {
        cancelAlarm();
        mAlarmListener = null;
    }

    @Override
    public void run() {
        mWaitingForCallback = false;
        if (!mAlarmPending) {
            return;
        }
        long currentTime = SystemClock.uptimeMillis();
        if (mAlarmTriggerTime > currentTime) {
            mHandler.postDelayed(this, mAlarmTriggerTime - currentTime);
            mWaitingForCallback = true;
            return;
        }
        mAlarmPending = false;
        mAlarmTriggerTime = 0;
        if (mAlarmListener != null) {
            mAlarmListener.onAlarm(this);
        }
    }

    public boolean alarmPending() {
        return mAlarmPending;
    }
}
