package com.huawei.android.launcher.superrecents.ui;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;

import java.util.List;
import java.util.function.Consumer;

/**
 * TaskList
 *
 */
public interface TaskList {
    /**
     * get Tasks
     *
     * @param deviceInfo
     * @param reloadKeys
     * @param callback
     *
     * @return int
     */
    int getTasks(EnhancedDeviceBasicInfo deviceInfo,
            boolean reloadKeys, Consumer<List<Task>> callback);

    /**
     * is Task List Valid
     *
     * @param deviceInfo
     * @param taskId
     *
     * @return true or false
     */
    boolean isTaskListValid(EnhancedDeviceBasicInfo deviceInfo, int taskId);

    /**
     * dump Task List
     *
     * @return string
     */
    String dumpTaskList();
}
