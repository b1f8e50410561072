/*
 * Schedules a simulated drag move: setAlarm cancels any pending alarm and sets a new one 50 ms
 * ahead, and when it fires the launcher's drag controller handles a simulated move event.
 */
package com.huawei.android.launcher;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;

public class AutoScrollPageAlarm implements OnAlarmListener {

    private final Launcher mLauncher;
    private final Alarm mAlarm;

    public AutoScrollPageAlarm(Launcher launcher) {
        mLauncher = launcher;
        mAlarm = new Alarm();
        mAlarm.setOnAlarmListener(this);
    }

    /**
     * start Alarm
     */
    public void setAlarm(){
        //Interval for triggering the next Alarm
        final long delayRate = 50L;
        // Cancelling first means a second setAlarm call pushes the firing back instead of leaving
        // an earlier one pending.
        cancle();
        mAlarm.setAlarm(delayRate);
    }

    /**
     * cancel alarm
     */
    public void cancle(){
        mAlarm.cancelAlarm();
    }

    /**
     * Timer trigger
     *
     * @param alarm  Alarm
     */
    @Override
    public void onAlarm(Alarm alarm) {
        // If no drag controller exists when the alarm fires, only a warning is logged.
        if (mLauncher.getDragController() == null) {
            Logger.warn("AutoScrollPageAlarm ", " mLauncher.getDragController() == null ");
            return;
        }
        mLauncher.getDragController().handleSimulationMoveEvent();
    }
}
