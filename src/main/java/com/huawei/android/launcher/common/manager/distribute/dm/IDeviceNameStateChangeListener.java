package com.huawei.android.launcher.common.manager.distribute.dm;

import androidx.annotation.Keep;

/**
 * 设备状态及设备名称变化监听接口
 *
 */
@Keep
public interface IDeviceNameStateChangeListener extends IDeviceStateChangeListener, IDeviceNameChangeListener {
}
