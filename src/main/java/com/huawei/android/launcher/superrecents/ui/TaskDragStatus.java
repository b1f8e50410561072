package com.huawei.android.launcher.superrecents.ui;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * the status of dragTask
 *
 */
public class TaskDragStatus {
    private static final String TAG = "TaskDragStatus";
    /**
     * Created eagerly, so getInstance() never returns null.
     */
    private static TaskDragStatus sTaskDragStatus = new TaskDragStatus();
    /**
     * flag to mark if task is being moved
     */
    private final AtomicBoolean mIsMovingTask = new AtomicBoolean(false);
    private final AtomicBoolean mIsNeedReload = new AtomicBoolean(false);
    private final AtomicBoolean mIsLoadingTask = new AtomicBoolean(false);
    private final AtomicBoolean mIsDragStart = new AtomicBoolean(false);

    private final AtomicBoolean mIsLoadingAndShow = new AtomicBoolean(false);

    /**
     * Not synchronized, unlike the flags. A listener must not register or unregister during
     * notifyListener(), or the loop throws ConcurrentModificationException.
     */
    private List<TaskDragStatusChangeListener> mListeners = new ArrayList<>(8);

    private TaskDragStatus() {
    }

    /**
     * listener for task drag status change
     */
    public interface TaskDragStatusChangeListener {
        /**
         * trigger when dragTask status changed
         */
        void onDragTaskStatusChange();
    }

    /**
     * set drag start
     *
     * @param isDragStart is drag start
     */
    public void setDragStart(boolean isDragStart) {
        // compareAndSet(!x, x) succeeds only on a real change, so setting the current value again
        // neither logs nor notifies.
        if (mIsDragStart.compareAndSet(!isDragStart, isDragStart)) {
            Logger.info(TAG, "isDragStart:" + isDragStart);
            notifyListener();
        }
    }

    /**
     * get whether task is dragged or not
     *
     * @return is drag start
     */
    public boolean isDragStart() {
        return mIsDragStart.get();
    }

    /**
     * if the moving task is running
     *
     * @return true is running
     */
    public boolean isMovingTask() {
        return mIsMovingTask.get();
    }

    /**
     * set the moving task runs or not
     *
     * @param isRunning true is running
     */
    public void setMovingTask(boolean isRunning) {
        // Same rule: listeners hear only true transitions.
        if (mIsMovingTask.compareAndSet(!isRunning, isRunning)) {
            Logger.info(TAG, "setMovingTask:" + isRunning);
            notifyListener();
        }
    }

    /**
     * get is need reload
     *
     * @return need reload
     */
    public boolean isNeedReload() {
        return mIsNeedReload.get();
    }

    /**
     * set is need reload
     *
     * @param isNeedReload need reload
     */
    public void setNeedReload(boolean isNeedReload) {
        // Reload changes are logged but never notify listeners.
        if (mIsNeedReload.compareAndSet(!isNeedReload, isNeedReload)) {
            Logger.info(TAG, "set need reload: " + isNeedReload);
        }
    }

    /**
     * The loading flags don't affect canLoadTask(); only moving and dragging do.
     */
    public boolean isLoadingTask() {
        return mIsLoadingTask.get();
    }

    /**
     * set task is loading
     *
     * @param isLoading same
     */
    public void setLoadingTask(boolean isLoading) {
        // Silent: no log and no listener call.
        mIsLoadingTask.compareAndSet(!isLoading, isLoading);
    }

    /**
     * judge if can load task
     *
     * @return boolean
     */
    public boolean canLoadTask() {
        // reject load while a task is being moved or dragged
        return !isMovingTask() && !isDragStart();
    }

    /**
     * get judge if task loading and show
     *
     * @return boolean
     */
    public boolean isLoadingAndShow() {
        return mIsLoadingAndShow.get();
    }

    /**
     * set task loading and show
     *
     * @param isLoadingAndShow same
     */
    public void setLoadingAndShow(boolean isLoadingAndShow) {
        // Silent, like setLoadingTask.
        mIsLoadingAndShow.compareAndSet(!isLoadingAndShow, isLoadingAndShow);
    }

    /**
     * register listener
     *
     * @param listener same
     */
    public void registerListener(TaskDragStatusChangeListener listener) {
        // Duplicates are found by equals(), so each listener is called once per change.
        if (mListeners.contains(listener)) {
            Logger.info(TAG, "dragTaskStatusChangeListener has existed");
            return;
        }
        mListeners.add(listener);
    }

    /**
     * unregister listener
     *
     * @param listener same
     */
    public void unregisterListener(TaskDragStatusChangeListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListener() {
        // Listeners run synchronously on the thread that changed the flag.
        for (TaskDragStatusChangeListener dragTaskStatusChangeListener : mListeners) {
            dragTaskStatusChangeListener.onDragTaskStatusChange();
        }
    }

    public static TaskDragStatus getInstance() {
        return sTaskDragStatus;
    }
}
