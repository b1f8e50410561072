/*
 * Predicate that returns true when a task list should be ignored: a null or empty list, or a list
 * where any task sits on a moved-window display.
 */
package com.huawei.android.launcher.superrecents.ui;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * LocalTaskFilter
 *
 */
public class LocalTaskFilter extends TaskFilter {
    private final MovedWindowDisplays mMovedWindowDisplays;

    public LocalTaskFilter(MovedWindowDisplays movedWindowDisplays) {
        mMovedWindowDisplays = movedWindowDisplays;
    }

    /**
     * test
     *
     * @param value
     *
     * @return true or false
     */
    @Override
    public boolean test(List<Task> value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        // Without display data nothing can match, so a non-empty list is kept.
        if (mMovedWindowDisplays == null) {
            return false;
        }
        // Tasks with a null key are skipped; e.g. tasks on displays 0 and 4 give true when display
        // 4 is listed as moved.
        boolean result = value
                .stream()
                .map(task -> task.key)
                .filter(taskKey -> taskKey != null)
                .map(taskKey -> taskKey.displayId)
                .anyMatch(mMovedWindowDisplays::isMovedWindowDisplayId);

        if (result) {
            Logger.info("LocalTaskFilter", "test: " + toTaskIdString(value) + " ignored");
        }
        return result;
    }
}
