package com.huawei.android.launcher.common.manager.distribute.dm;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * 设备名称变更通知
 *
 */
@Keep
public interface IDeviceNameChangeListener {
    /**
     * onDeviceNameChanged 在设备名称发生变更时，会回调返回指定设备名称变更的信息。
     *
     */
    void onDeviceNameChanged(Map<String, String> deviceNameChangeMap);
}
