/*
 * Keeps the latest start-sync result per remote device id in a concurrent map. A null result means
 * no record yet.
 */
package com.huawei.android.launcher.devices;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 拉起对端时的同步结果记录.
 *
 */
public class DeviceSyncRecord {
    // 记录每台对端设备最近一次拉起对端的同步结果
    private ConcurrentHashMap<String, Boolean> mStartSyncResultMap = new ConcurrentHashMap<>();

    /**
     * 清除同步记录
     */
    public void clear() {
        mStartSyncResultMap.clear();
    }

    public void setStartSyncResult(String deviceId, boolean isStartSyncSuccess) {
        mStartSyncResultMap.put(deviceId, isStartSyncSuccess);
    }

    /**
     * 获取deviceId的同步结果
     */
    public Boolean getStartSyncResult(String deviceId) {
        // A null id yields FALSE rather than a lookup, since ConcurrentHashMap rejects null keys.
        if (deviceId == null) {
            return Boolean.FALSE;
        }
        return mStartSyncResultMap.get(deviceId);
    }
}
