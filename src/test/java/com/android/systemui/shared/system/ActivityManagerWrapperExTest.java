/*
 * Tests how ActivityManagerWrapperEx filters running tasks, under Robolectric. The tests pass in
 * RunningTaskInfo lists built by hand, so the filtering and limit rules can be checked without any
 * real system tasks.
 */
package com.android.systemui.shared.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerWrapperExTest {
    private static ActivityManager.RunningTaskInfo task(int id, int displayId, int windowingMode) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.id = id;
        info.taskId = id;
        info.displayId = displayId;
        // The windowing mode is set on the task's configuration, which is where the wrapper reads
        // it from.
        info.configuration.windowConfiguration.setWindowingMode(windowingMode);
        return info;
    }

    private static List<Integer> ids(List<ActivityManagerWrapperEx.RunningTaskInfo> tasks) {
        List<Integer> ids = new ArrayList<>();
        tasks.forEach(task -> ids.add(task.id));
        return ids;
    }

    @Test
    public void runningTasksKeepThisDisplaysTasksOutsidePinnedAndFreeformWindows() {
        // Tasks 2, 3 and 4 have windowing modes 2, 5 and 102, and task 5 is on display 1. Only 1,
        // 6 and 7 remain, in their input order.
        List<ActivityManager.RunningTaskInfo> raw = List.of(task(1, 0, 1), task(2, 0, 2),
                task(3, 0, 5), task(4, 0, 102), task(5, 1, 1), task(6, 0, 1), task(7, 0, 1));

        ActivityManagerWrapperEx wrapper = ActivityManagerWrapperEx.getInstance();
        assertEquals(List.of(1, 6, 7), ids(wrapper.getRunningTasks(10, raw)));
        // The limit counts kept tasks, not raw ones. The first two raw tasks are 1 and 2, yet the
        // result is 1 and 6.
        assertEquals(List.of(1, 6), ids(wrapper.getRunningTasks(2, raw)));
        // The windowMode field carries the task's windowing mode.
        assertEquals(1, wrapper.getRunningTasks(10, raw).get(0).windowMode);
    }

    @Test
    public void noRunningTasksGiveAnEmptyList() {
        ActivityManagerWrapperEx wrapper = ActivityManagerWrapperEx.getInstance();
        // A null input gives an empty list, not null.
        assertTrue(wrapper.getRunningTasks(10, null).isEmpty());
        assertTrue(wrapper.getVisibleTasks(null).isEmpty());
    }
}
