/*
 * Base predicate over task lists, with a helper that formats task ids for log lines.
 */
package com.huawei.android.launcher.superrecents.ui;

import com.android.systemui.shared.recents.model.Task;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * TaskFilter
 *
 */
public abstract class TaskFilter implements Predicate<List<Task>> {

    protected String toTaskIdString(List<Task> value) {
        if (value == null) {
            return "";
        }
        // Each task adds its id and a comma, e.g. ids 5 and 7 give "5,7,"; a null task or key
        // prints 0.
        StringBuilder stb = new StringBuilder(value.size());
        for (Task task : value) {
            stb.append(Optional.ofNullable(task)
                    .map(item -> item.key)
                    .map(key -> key.id)
                    .orElse(0));
            stb.append(",");
        }
        return stb.toString();
    }
}
