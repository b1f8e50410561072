/*
 * Stand-in for Huawei's com.huawei.hwdevicemanager.IInitCallback: result of binding the device manager.
 */
package com.huawei.hwdevicemanager;

public interface IInitCallback {
    void onInitDone(int result);

    void onException(int errorCode);
}
