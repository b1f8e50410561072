/*
 * Drives automatic page turning during a drag: setAlarm restarts a 50 ms Alarm, and when it fires,
 * onAlarm asks the launcher's drag controller to replay a simulated move event, or logs a warning
 * and does nothing if there is no controller.
 */
package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;

/**
 * 用于处理自动跨页的alarm.
 *
 */
public class PcAutoScrollPageAlarm implements OnAlarmListener {
    private PcHomeLauncher mLauncher;

    private Alarm mAlarm;

    public PcAutoScrollPageAlarm(PcHomeLauncher launcher) {
        mLauncher = launcher;
        mAlarm = new Alarm();
        mAlarm.setOnAlarmListener(this);
    }

    /**
     * 设置alarm.
     */
    public void setAlarm() {
        // Cancels any pending alarm first, so each call starts a fresh 50 ms wait.
        cancle();
        mAlarm.setAlarm(50);
    }

    @Override
    public void onAlarm(Alarm alarm) {
        if (mLauncher.getDragController() == null) {
            Logger.warn("AutoScrollPageAlarm  mLauncher.getDragController() == null ");
            return;
        }
        mLauncher.getDragController().handleSimulationMoveEvent();
    }

    /**
     * 取消alarm.
     */
    public void cancle() {
        mAlarm.cancelAlarm();
    }
}
