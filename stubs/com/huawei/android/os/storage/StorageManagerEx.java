/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.storage.StorageManagerEx, which no
 * registry serves: it hands on to android.os.storage.StorageManager.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public class StorageManagerEx {
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        return storageManager.getVolumeList();
    }

    public static StorageVolume[] getVolumeList(int userId, int flags) {
        return StorageManager.getVolumeList(userId, flags);
    }

    public static long getStorageLowBytes(StorageManager storageManager, File path) {
        return storageManager.getStorageLowBytes(path);
    }
}
