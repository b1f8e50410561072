/*
 * Receives remote devices going online or offline as EnhancedDeviceBasicInfo; both defaults only
 * write a verbose log, so an implementer may handle one event and ignore the other.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.Logger;

/**
 * 设备上下线的监听
 *
 */
@Keep
public interface IDeviceStateChangeListener {
    /**
     * 在发现设备丢失时，会回调返回已离线的设备信息 OnDeviceOffline
     *
     */
    default void onDeviceOffline(EnhancedDeviceBasicInfo deviceInfo) {
        Logger.verbose("onDeviceOffline");
    }

    /**
     * 在发现新设备时，会回调返回在线设备的设备信息
     *
     */
    default void onDeviceOnline(EnhancedDeviceBasicInfo deviceInfo) {
        Logger.verbose("onDeviceOnline");
    }
}
