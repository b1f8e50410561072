package com.huawei.android.launcher.communication.service;

import android.text.TextUtils;

import com.huawei.android.launcher.cache.LruCache;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Map;

/**
 * VersionManager
 *
 */
public class VersionManager {
    /**
     * A version of 0 stands for "unknown device" throughout this class.
     */
    private static final String TAG = "VersionManager";
    private static final int CACHE_SIZE = 50;
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static VersionManager sInstance = new VersionManager();

    /**
     * This map is kept in a cache class holding up to CACHE_SIZE (50) device entries.
     */
    private Map<String, Integer> mVersionMap = new LruCache<String, Integer>(CACHE_SIZE);

    private VersionManager() {
    }

    /**
     * Get instance of VersionManager
     *
     * @return instance of versionManager
     */
    public static VersionManager getInstance() {
        return sInstance;
    }

    /**
     * Add device version to map.
     *
     * @param deviceId device id
     * @param version  protocol version
     */
    public synchronized void putVersion(String deviceId, int version) {
        // Null or empty ids are ignored, so they always read back as 0.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Writes and logs only when the version changes. Storing 0 for an unseen device is
        // therefore a no-op, because it already reads as 0.
        if (mVersionMap.getOrDefault(deviceId, 0) != version) {
            Logger.info(TAG, String.format(Locale.ROOT, "set device version, device: %s, version: %d",
                AnonymizeUtils.anonymize(deviceId), version));
            mVersionMap.put(deviceId, version);
        }
    }

    /**
     * Get device protocol version.
     *
     * @param deviceId device id
     * @return protocol version
     */
    public synchronized int getVersion(String deviceId) {
        // Returns 0 for an empty id or a device with no recorded version.
        if (TextUtils.isEmpty(deviceId)) {
            return 0;
        }
        return mVersionMap.getOrDefault(deviceId, 0);
    }
}
