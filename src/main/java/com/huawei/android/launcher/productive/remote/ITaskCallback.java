package com.huawei.android.launcher.productive.remote;

import android.os.Message;

import com.huawei.android.launcher.utils.Logger;

/**
 * The interface of external behavior management classes.
 */
public interface ITaskCallback extends RemoteController.Callback {
    /**
     * callback method for RemoteController.
     *
     * @param msg msg
     */
    @Override
    default void handleMessage(Message msg) {
        // Default dispatch of remote messages to the hooks below. Implementers override only the
        // hooks they need, and every hook is empty by default.
        if (msg == null) {
            return;
        }
        int what = msg.what;
        switch (what) {
            // For task messages, arg1 is the task id and arg2 the stack id.
            case 16: {
                int taskId = msg.arg1;
                int stackId = msg.arg2;
                Logger.info("handleMessage MSG_TASK_CREATED taskId:" + taskId + " stackId:" + stackId);
                onTaskCreatedByMsg(taskId, stackId);
                break;
            }
            case 17: {
                int taskId = msg.arg1;
                int stackId = msg.arg2;
                Logger.info("handleMessage MSG_TASK_REMOVED taskId:" + taskId + " stackId:" + stackId);
                onTaskRemovedByMsg(taskId, stackId);
                break;
            }
            case 25: {
                Logger.info("handleMessage MSG_SHORTCUT_KEY message:" + msg);
                receiveShortcutKey(msg);
                break;
            }
            // arg1 is passed to showOrHideDock unchanged as the dock status.
            case 24: {
                int status = msg.arg1;
                Logger.info("handleMessage MSG_TO_LAUNCH_SHOW_DOCK show:" + status);
                showOrHideDock(status);
                break;
            }
            // This case has no braces, so taskId is scoped to the whole switch. Declaring another
            // taskId in a later unbraced case would not compile.
            case 26:
                int taskId = msg.arg1;
                Logger.info("handleMessage MSG_TASK_MOVE_TO_BACK taskId:" + taskId);
                onTaskMoveToBack(taskId);
                break;
            // Unknown message codes are ignored.
            default:
        }

    }

    /**
     * Task create callback.
     *
     * @param taskId taskId
     * @param stackId stackId
     */
    default void onTaskCreatedByMsg(int taskId, int stackId) {

    }

    /**
     * Task remove callback.
     *
     * @param taskId taskId
     * @param stackId stackId
     */
    default void onTaskRemovedByMsg(int taskId, int stackId) {

    }

    /**
     * Shortcut key callback.
     *
     * @param msg msg
     */
    default void receiveShortcutKey(Message msg) {

    }

    /**
     * Show or hide dock callback.
     *
     * @param status status
     */
    default void showOrHideDock(int status) {

    }

    /**
     * Receive task move to background msg callback.
     *
     * @param taskId taskId
     */
    default void onTaskMoveToBack(int taskId) {

    }
}
