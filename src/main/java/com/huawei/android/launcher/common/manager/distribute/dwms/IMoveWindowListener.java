package com.huawei.android.launcher.common.manager.distribute.dwms;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * move window listener
 *
 */
public interface IMoveWindowListener {
    /**
     * on move window success
     *
     * @param taskId     task Id
     * @param srcDeviceId source Device Id
     * @param dstDeviceId target Device Id
     */
    default void onMoveWindowSuccess(int taskId, String srcDeviceId, String dstDeviceId) {
        // Every callback only logs by default, so implementers override just the events they care
        // about.
        Logger.verbose("onMoveWindowSuccess");
    }

    /**
     * on move window failure
     *
     * @param taskId     task Id
     * @param srcDeviceId source Device Id
     * @param dstDeviceId target Device Id
     * @param resultCode  failure Code
     */
    default void onMoveWindowFailure(int taskId, String srcDeviceId, String dstDeviceId, int resultCode) {
        // Can also be called synchronously from moveWindow when the platform refuses the request,
        // with the first requested task id and the display ids.
        Logger.verbose("onMoveWindowFailure");
    }

    /**
     * on business conflict
     *
     * @param taskId     task Id
     * @param srcDeviceId source Device Id
     * @param dstDeviceId target Device Id
     * @param conflictList conflict taskIds
     */
    default void onBusinessConflict(int taskId, String srcDeviceId, String dstDeviceId, List<String> conflictList) {
        Logger.verbose("onBusinessConflict");
    }

    /**
     * on cancel moved
     *
     * @param taskId     task Id
     * @param srcDeviceId source Device Id
     * @param dstDeviceId target Device Id
     * @param resultCode  failure Code
     */
    default void onCancelMoved(int taskId, String srcDeviceId, String dstDeviceId, int resultCode) {
        Logger.verbose("onCancelMoved");
    }
}
