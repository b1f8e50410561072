/*
 * Holds recent tasks of remote devices, one list per device id, fetched through
 * SuperRecentsManager and converted to Task objects. getTasks loads on mLoadingExecutor, refreshes
 * that device's cached list, and delivers the freshly loaded list on mPublishExecutor. No change
 * id is kept: getTasks returns 0 and isTaskListValid always answers false, so no remote list ever
 * counts as current.
 */
package com.huawei.android.launcher.devices.tasks;

import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.superrecents.ui.TaskList;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class RemoteTaskList implements TaskList {
    private static final String TAG = "RemoteTaskList";
    private final Executor mLoadingExecutor;
    private final Executor mPublishExecutor;
    /**
     * key 为 设备 Id, value 为任务列表
     */
    private final Map<String, List<Task>> mTasks = new HashMap<>(32);

    public RemoteTaskList(Executor loadingExecutor, Executor publishExecutor) {
        mLoadingExecutor = loadingExecutor;
        mPublishExecutor = publishExecutor;
    }

    @Override
    public int getTasks(
        EnhancedDeviceBasicInfo deviceBasicInfo,
        boolean loadKeysOnly,
        Consumer<List<Task>> callback
    ) {
        mLoadingExecutor.execute(() -> {
            // Always a full load, and this loaded list is the one passed to the callback.
            List<Task> tasks = loadTasksInBackground(deviceBasicInfo, false);
            Logger.info(TAG, "getTasks: remote task size " + tasks.size() + " for "
                + AnonymizeUtils.anonymize(deviceBasicInfo.getDeviceId()));
            // The cached list is refilled in place, one load at a time; callers get their own
            // loaded list, which later loads do not change.
            synchronized (mTasks) {
                List<Task> tasksCache = getTaskListByDeviceId(deviceBasicInfo.getDeviceId());
                tasksCache.clear();
                tasksCache.addAll(tasks);
            }
            if (callback != null) {
                mPublishExecutor.execute(() -> callback.accept(tasks));
            }
        });
        // No change id is tracked, so 0 is always returned.
        return 0;
    }

    @Override
    public String dumpTaskList() {
        StringBuilder sb = new StringBuilder();
        sb.append("remoteTask: ");
        // An empty map gives "remoteTask: 0". Otherwise each device id is anonymized and printed
        // with its task count, for example "<id> : 3; ".
        if (mTasks.size() == 0) {
            return sb.append(0).toString();
        }
        for (Map.Entry<String, List<Task>> entry : mTasks.entrySet()) {
            sb.append(AnonymizeUtils.anonymize(entry.getKey()));
            sb.append(" : ");
            sb.append(entry.getValue() == null ? 0 : entry.getValue().size());
            sb.append("; ");
        }
        return sb.toString();
    }

    @Override
    public boolean isTaskListValid(EnhancedDeviceBasicInfo deviceBasicInfo, int taskListChangeId) {
        return false;
    }

    private List<Task> getTaskListByDeviceId(String deviceId) {
        // An empty device id gets an empty list that is not stored in the map.
        if (TextUtils.isEmpty(deviceId)) {
            return Collections.emptyList();
        }
        List<Task> taskLists = mTasks.get(deviceId);
        if (taskLists == null) {
            // A copy-on-write list lets readers iterate a device's tasks while a load refills it.
            taskLists = new CopyOnWriteArrayList<>();
            mTasks.put(deviceId, taskLists);
        }
        return taskLists;
    }

    private List<Task> loadTasksInBackground(EnhancedDeviceBasicInfo deviceBasicInfo, boolean loadKeysOnly) {
        SystemTraceHelper.traceBegin("remote:loadTasksInBackground");
        List tasks = SuperRecentsManager.getInstance()
            .getRemoteDeviceTasks(deviceBasicInfo.getDeviceId());
        Logger.info(TAG, "loadTasksInBackground: remote raw task size " + tasks.size());
        // The raw list from the manager is untyped; TaskUtils turns it into Task objects.
        List<Task> taskList = TaskUtils.convertTasks(tasks, loadKeysOnly, TAG);
        SystemTraceHelper.traceEnd();
        return taskList;
    }
}
