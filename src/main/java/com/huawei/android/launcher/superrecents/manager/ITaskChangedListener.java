package com.huawei.android.launcher.superrecents.manager;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.Collections;
import java.util.Set;

import ohos.distributedschedule.dtaskmanagerkit.ITaskChangedNotify;

/**
 * 应用多端协同任务被监听的回调方法
 */
public interface ITaskChangedListener extends ITaskChangedNotify {
    /**
     * 启动同步任务成功回调方法
     *
     * @param deviceId 设备id
     */
    default void onTaskStartSyncSuccess(String deviceId) {
        // Every default here only logs at verbose level, so implementers override just the
        // callbacks they need.
        Logger.verbose("onTaskStartSyncSuccess");
    }

    /**
     * 启动同步任务失败回调方法
     *
     * @param deviceId 设备id
     * @param errCode 错误码
     */
    default void onTaskStartSyncFailure(String deviceId, int errCode) {
        Logger.verbose("onTaskStartSyncFailure");
    }

    /**
     * 停止同步任务成功回调方法
     *
     * @param deviceId 设备id
     */
    default void onTaskStopSyncSuccess(String deviceId) {
        Logger.verbose("onTaskStopSyncSuccess");
    }

    /**
     * 停止同步任务失败回调方法
     *
     * @param deviceId 设备id
     * @param errCode 错误码
     */
    default void onTaskStopSyncFailure(String deviceId, int errCode) {
        Logger.verbose("onTaskStopSyncFailure");
    }

    /**
     * 选端任务成功回调方法
     *
     * @param deviceId 设备id
     */
    default void onSelectDeviceSuccess(String deviceId) {
        Logger.verbose("onSelectDeviceSuccess");
    }

    /**
     * 选端任务失败回调方法
     *
     * @param deviceId 设备id
     * @param errCode 错误码
     */
    default void onSelectDeviceFailure(String deviceId, int errCode) {
        Logger.verbose("onSelectDeviceFailure");
    }

    /**
     * 判定相关设备多端协同OSD开关时的回调
     *
     * @param deviceInfo 远程设备的基础信息
     * @param isSameState 开关状态与指定值一致（已开或者未开）
     */
    default void onCheckOsdResult(EnhancedDeviceBasicInfo deviceInfo, boolean isSameState) {
        Logger.verbose("onCheckOsdResult");
    }

    /**
     * 获取已注册的设备id
     *
     * @return 返回已注册的设备id,不允许返回null， 默认返回空集合
     */
    default Set<String> getRegisteredDeviceIds() {
        // The empty set cannot be modified. An implementation that tracks ids must return its own
        // set, and returning null breaks the documented contract.
        return Collections.emptySet();
    }
}
