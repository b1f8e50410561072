/*
 * Predicate that marks a remote task list to be ignored when it is null or holds more than one
 * task; an empty or single-task list passes with false.
 */
package com.huawei.android.launcher.superrecents.ui;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * RemoteTaskFilter
 *
 */
public class RemoteTaskFilter extends TaskFilter {
    /**
     * test
     *
     * @param value
     *
     * @return true or false
     */
    @Override
    public boolean test(List<Task> value) {
        if (value == null) {
            return true;
        }
        if (value.size() > 1) {
            Logger.info("RemoteTaskFilter", "test: " + toTaskIdString(value) + " ignored");
            return true;
        }
        return false;
    }
}
