/*
 * Sets the system property that lists cast displays as "+id," entries, then asks LocalTaskFilter
 * whether a task list should be ignored. A list is ignored when it is empty, or when a
 * MovedWindowDisplays tracker is present and a task's display id matches a whole listed entry.
 * With a null tracker the list is kept.
 */
package com.huawei.android.launcher.superrecents.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemProperties;

import com.android.systemui.shared.recents.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalTaskFilterTest {
    private static Task taskOnDisplay(int id, int displayId) {
        Task task = new Task(new Task.TaskKey(id, 1, new Intent(), null, 0, 0L));
        // The key's displayId is what the filter compares against the listed displays.
        task.key.displayId = displayId;
        return task;
    }

    @Test
    public void listWithATaskOnAMovedDisplayIsIgnored() {
        // Lists displays 3 and 7; display 0 is not listed.
        SystemProperties.set("hw.multi.window.cast.displays", "+3,+7,");
        LocalTaskFilter filter = new LocalTaskFilter(new MovedWindowDisplays());

        // Task 2 is on listed display 7, so the whole list is ignored even though task 1 is on
        // display 0.
        assertTrue(filter.test(List.of(taskOnDisplay(1, 0), taskOnDisplay(2, 7))));
        // Display 13 is not display 3: ids match whole entries only.
        assertFalse(filter.test(List.of(taskOnDisplay(1, 0), taskOnDisplay(2, 13))));
    }

    @Test
    public void emptyListsAreIgnoredAndNoTrackerKeepsTheList() {
        SystemProperties.set("hw.multi.window.cast.displays", "+3,");

        assertTrue(new LocalTaskFilter(new MovedWindowDisplays()).test(Collections.emptyList()));
        // A null tracker keeps the list even though display 3 is listed.
        assertFalse(new LocalTaskFilter(null).test(List.of(taskOnDisplay(1, 3))));
    }
}
