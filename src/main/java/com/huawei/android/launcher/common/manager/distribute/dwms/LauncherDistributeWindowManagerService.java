package com.huawei.android.launcher.common.manager.distribute.dwms;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import ohos.superwindow.DistributedDisplay;
import ohos.superwindow.DistributedDisplayManager;
import ohos.superwindow.DistributedWindowManager;

/**
 * distributed window manager service
 *
 */
public class LauncherDistributeWindowManagerService {
    private static final String TAG = LauncherDistributeWindowManagerService.class.getSimpleName();
    /**
     * Eager singleton; it holds no per-call state, because each call builds its own wrapper
     * listener.
     */
    private static final LauncherDistributeWindowManagerService INSTANCE = new LauncherDistributeWindowManagerService();

    private LauncherDistributeWindowManagerService() {
    }

    public static LauncherDistributeWindowManagerService getInstance() {
        return INSTANCE;
    }

    /**
     * move window to dst device.
     *
     * @param taskId            The task to move.
     * @param srcDeviceInfo     The source device of the task.
     * @param dstDeviceInfo     The destination of the task.
     * @param moveType          The move type of task.
     * @param moveWindowListener The listener to be notified of move results.
     */
    public void moveWindow(
            int taskId,
            DistributedWindowManager.DeviceInfo srcDeviceInfo,
            DistributedWindowManager.DeviceInfo dstDeviceInfo,
            int moveType,
            IMoveWindowListener moveWindowListener) {
        // A single task is sent as a two-element array padded with -1, and the array overload
        // forwards it unchanged.
        int[] taskIds = new int[]{taskId, -1};
        moveWindow(taskIds, srcDeviceInfo, dstDeviceInfo, moveType, moveWindowListener);
    }

    /**
     * move window to dst device.
     *
     * @param taskIds            The tasks to move.
     * @param srcDeviceInfo      The source device of the task.
     * @param dstDeviceInfo      The destination of the task.
     * @param moveType           The move type of task.
     * @param moveWindowListener The listener to be notified of move results.
     */
    public void moveWindow(
            int[] taskIds,
            DistributedWindowManager.DeviceInfo srcDeviceInfo,
            DistributedWindowManager.DeviceInfo dstDeviceInfo,
            int moveType,
            IMoveWindowListener moveWindowListener) {
        // Stays 0 if taskIds is empty, and that value is what an immediate failure reports.
        int validTaskId = 0;
        // Invalid input is only logged, and the listener is not notified.
        if (taskIds == null || srcDeviceInfo == null || dstDeviceInfo == null || moveWindowListener == null) {
            Logger.info(TAG, "moveWindow: input parameters invalid");
            return;
        }
        if (taskIds.length >= 1) {
            // Only the first id is reported on an immediate failure, even when several tasks were
            // requested.
            validTaskId = taskIds[0];
        }
        int result = DistributedWindowManager.getInstance().moveWindow(
                taskIds, srcDeviceInfo, dstDeviceInfo, moveType,
                buildInternalMoveWindowListener(moveWindowListener));
        // A non-zero return means the request was refused outright. Failure is reported on the
        // caller's thread, using the display ids from the device infos. On 0, the result arrives
        // later through the wrapper.
        if (result != 0) {
            moveWindowListener.onMoveWindowFailure(
                    validTaskId, srcDeviceInfo.mDisplayId, dstDeviceInfo.mDisplayId, result);
        }
    }

    /**
     * cancel move window to dst device.
     *
     * @param taskId             taskId
     * @param srcDeviceId        source device id
     * @param targetDeviceId     target device id
     * @param moveWindowListener the listener to be notified of move results
     */
    public void cancelMoveWindow(int taskId, String srcDeviceId, String targetDeviceId,
        IMoveWindowListener moveWindowListener) {
        // Null arguments return silently, without logging or a callback; taskId is not checked.
        if (srcDeviceId == null || targetDeviceId == null || moveWindowListener == null) {
            return;
        }
        Logger.info(TAG, "cancelMoveWindow start");
        int result = DistributedWindowManager.getInstance().cancelMoveWindow(
            taskId, srcDeviceId, targetDeviceId, buildInternalMoveWindowListener(moveWindowListener));
        // The immediate result is only logged. The outcome reaches the caller through
        // onCancelMoved.
        Logger.info(TAG, " cancelMoveWindow end result: " + result);
    }

    /**
     * A new adapter is created per call, which logs each platform callback and forwards it to the
     * caller's listener.
     */
    private DistributedWindowManager.IMoveWindowListener buildInternalMoveWindowListener(
            IMoveWindowListener moveWindowListener) {
        return new DistributedWindowManager.IMoveWindowListener() {
            /**
             * Moved callback.
             *
             * @param taskId      The task to move.
             * @param srcDeviceId Source device id.
             * @param dstDeviceId Destination device id.
             * @param resultCode  The result of move, 0 on success.
             */
            @Override
            public void onMoved(int taskId, String srcDeviceId, String dstDeviceId, int resultCode) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "moveWindow: onMoved result, taskId:%d, srcDisplayId:%s, dstDisplayId:%s, resultCode:%d",
                        taskId, srcDeviceId, dstDeviceId, resultCode));
                // Only 0 counts as success; any other code is passed to onMoveWindowFailure
                // unchanged.
                if (resultCode == 0) {
                    moveWindowListener.onMoveWindowSuccess(taskId, srcDeviceId, dstDeviceId);
                } else {
                    moveWindowListener.onMoveWindowFailure(taskId, srcDeviceId, dstDeviceId, resultCode);
                }
            }

            /**
             * return the conflict list in multi-windows mode.
             *
             * @param taskId       task Id
             * @param srcDeviceId  source device id
             * @param dstDeviceId  destination device id
             * @param conflictList conflict list
             */
            @Override
            public void onBusinessConflict(
                    int taskId, String srcDeviceId, String dstDeviceId, List<String> conflictList) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "moveWindow: onBusinessConflict, taskId::%d, srcDisplayId:%s, dstDisplayId:%s",
                        taskId, srcDeviceId, dstDeviceId));
                moveWindowListener.onBusinessConflict(taskId, srcDeviceId, dstDeviceId, conflictList);
            }

            /**
             * cancel move callback.
             *
             * @param taskId task Id
             * @param srcDeviceId source device id
             * @param dstDeviceId destination device id
             * @param resultCode result code
             */
            @Override
            public void onCancelMoved(int taskId, String srcDeviceId, String dstDeviceId, int resultCode) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                    "onCancelMoved: taskId::%d, srcDisplayId:%s, dstDisplayId:%s, resultCode: %d",
                    taskId, srcDeviceId, dstDeviceId, resultCode));
                moveWindowListener.onCancelMoved(taskId, srcDeviceId, dstDeviceId, resultCode);
            }
        };
    }

    /**
     * getRemoteDeviceDisplayId.
     *
     * @param distributedDeviceId the device id.
     * @return Optional.
     */
    public Optional<String> getRemoteDeviceDisplayId(String distributedDeviceId) {
          // Null and empty ids both give an empty result.
          if (TextUtils.isEmpty(distributedDeviceId)) {
              Logger.info(TAG, "getRemoteDeviceDisplayId: input parameters invalid");
              return Optional.empty();
          }

        DistributedDisplay[] distributedDisplays =
                DistributedDisplayManager.getInstance().getDisplayByDeviceId(distributedDeviceId);
        if (distributedDisplays == null || distributedDisplays.length == 0) {
            Logger.info(TAG, "getRemoteDeviceDisplayId: distributedDisplays is empty");
            return Optional.empty();
        }
        // When a device has several displays, only the first one is used.
        DistributedDisplay distributedDisplay = distributedDisplays[0];
        if (distributedDisplay == null) {
            Logger.info(TAG, "getRemoteDeviceDisplayId: first display null");
            return Optional.empty();
        }
        // A null global display id becomes Optional.empty() instead of throwing.
        return Optional.ofNullable(distributedDisplay.getGlobalDisplayId());
    }
}
