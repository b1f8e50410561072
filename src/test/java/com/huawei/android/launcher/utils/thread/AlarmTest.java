package com.huawei.android.launcher.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The hover timer of drag and drop (reorder, folder creation): it fires once, when its last set
 * time comes, and not at all after a cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private int mFired;

    @Test
    public void settingAgainMovesTheTimeAndFiresOnce() {
        Alarm alarm = new Alarm();
        alarm.setOnAlarmListener(a -> mFired++);
        alarm.setAlarm(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        alarm.setAlarm(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(0, mFired);
        assertTrue(alarm.alarmPending());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(1, mFired);
        assertFalse(alarm.alarmPending());

        // Set to an earlier time than one already queued, it fires at the earlier time.
        alarm.setAlarm(500);
        alarm.setAlarm(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mFired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, mFired);
    }

    @Test
    public void cancelledAlarmNeverFires() {
        Alarm alarm = new Alarm();
        alarm.setOnAlarmListener(a -> mFired++);
        alarm.setAlarm(100);
        alarm.cancelAndClear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, mFired);
        assertFalse(alarm.alarmPending());
    }
}
