/*
 * Receives device state changes that the registry fans out to listeners.
 */
package com.huawei.android.launcher.common.allconnect;

import java.util.List;

public interface AllConnectStateListener {
    void onStateChanged(List<String> unaffectedDeviceIds, List<String> most, boolean isConnect);
}
