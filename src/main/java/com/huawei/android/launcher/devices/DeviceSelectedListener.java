package com.huawei.android.launcher.devices;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;

/**
 * DeviceSelectedListener
 *
 */
public interface DeviceSelectedListener {
    /**
     * 业务冲突.
     *
     * @param deviceId     deviceId
     * @param deviceName   deviceName
     * @param startSyncTag startSyncTag
     */
    void onSelectDeviceConflict(String deviceId, String deviceName, long startSyncTag);

    /**
     * 选中跨端设备启动同步失败时回调.
     *
     * @param deviceId  设备ID
     * @param errorCode 错误码
     */
    void onSelectDeviceFailed(String deviceId, int errorCode);

    /**
     * 选中跨端设备启动同步成功时回调.
     *
     * @param deviceId 设备ID
     */
    void onSelectDeviceSuccess(String deviceId);

    /**
     * deviceInfo
     *
     * @param deviceInfo deviceInfo
     */
    void onDeviceSelectedChange(EnhancedDeviceBasicInfo deviceInfo);

    /**
     * SelectDeviceTag
     *
     * @return SelectDeviceTag
     */
    SelectDeviceTag getSelectDeviceTag();

    /**
     * 是否为当前选中的设备。
     *
     * @param deviceId deviceId
     * @return boolean
     */
    boolean isSelectedDevice(String deviceId);

    /**
     * Puts the listener's state back on the local device. The adapter calls this whenever a
     * non-empty list is set and from its own selectLocalDevice.
     */
    void selectLocalDevice();
}
