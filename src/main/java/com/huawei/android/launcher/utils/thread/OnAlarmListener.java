package com.huawei.android.launcher.utils.thread;

/**
 * A callback which will be triggered when an alarm fires.
 */
public interface OnAlarmListener {

    /**
     * Called when the given alarm fires.
     */
    void onAlarm(Alarm alarm);
}
