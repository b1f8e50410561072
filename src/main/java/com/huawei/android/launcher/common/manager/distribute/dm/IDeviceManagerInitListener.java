/*
 * Callback contract for device-manager initialization and uninitialization; every method has a
 * default that only writes a verbose log, so an implementer overrides just the events it handles.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.Logger;

/**
 * DeviceManager 初始化成功监听
 *
 */
@Keep
public interface IDeviceManagerInitListener {
    /**
     * 初始化成功回调
     */
    default void onInitSucceed() {
        Logger.verbose("onInitSucceed");
    }

    /**
     * 初始化失败回调
     */
    default void onInitFailure(int reason) {
        Logger.verbose("onInitFailure");
    }

    /**
     * 反初始化成功回调
     */
    default void onUninitSucceed() {
        Logger.verbose("onUninitSucceed");
    }
}
