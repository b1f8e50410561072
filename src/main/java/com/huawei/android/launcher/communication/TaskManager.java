/*
 * Keeps the list of request tasks still waiting for a result and starts every added task on the
 * shared thread pool. Requests are stored so that a reply can be matched back to its task by id,
 * while responses run without being stored. All list access holds one lock.
 */
package com.huawei.android.launcher.communication;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 通道上下文生命周期管理类
 *
 */
public class TaskManager {
    private static final String TAG = TaskManager.class.getSimpleName();

    private final Object mLock = new Object();
    private List<FunctionTask> mFunctionTaskList = new ArrayList<>(8);

    /**
     * 添加任务
     *
     * @param functionTask 任务
     */
    public void add(FunctionTask functionTask) {
        if (functionTask == null) {
            return;
        }

        synchronized (mLock) {
            // Only requests are tracked, since only they expect a later reply and can be looked up
            // or removed.
            if (functionTask.isRequestTask()) {
                mFunctionTaskList.add(functionTask);
                Logger.info(TAG, "add request task: " + functionTask.getTaskId());
            } else {
                Logger.info(TAG, "add response task: " + functionTask.getTaskId());
            }

            // Submission comes after the list add, so a request is already findable before its run
            // can start.
            Executors.THREAD_POOL_EXECUTOR.submit(functionTask);
        }
    }

    /**
     * 通过任务ID查询任务
     *
     * @param taskId 任务ID
     * @return 符合条件的任务
     */
    public Optional<FunctionTask> findTaskById(long taskId) {
        synchronized (mLock) {
            for (FunctionTask functionTask : mFunctionTaskList) {
                if (functionTask.getTaskId() == taskId) {
                    // Linear scan; the first match wins if ids repeat.
                    return Optional.of(functionTask);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * 移除任务
     *
     * @param functionTask 需要移除的任务
     */
    public void removeTask(FunctionTask functionTask) {
        synchronized (mLock) {
            if (functionTask != null) {
                mFunctionTaskList.remove(functionTask);
                Logger.info(TAG, "remove task: " + functionTask.getTaskId());
            }
        }
    }
}
