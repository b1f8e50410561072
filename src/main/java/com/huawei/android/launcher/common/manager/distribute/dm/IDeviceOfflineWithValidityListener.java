package com.huawei.android.launcher.common.manager.distribute.dm;

/**
 * 设备离线监听回调接口
 *
 */
public interface IDeviceOfflineWithValidityListener {
    /**
     * 离线回调函数
     * @param deviceInfo 设备信息
     */
    void onDeviceOfflineWithValidity(EnhancedDeviceBasicInfo deviceInfo);
}
