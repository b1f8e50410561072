/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.storage.StorageManagerEx, which no
 * registry serves: it hands on to android.os.storage.StorageManager.
 */
package com.huawei.android.os.storage;

import android.os.StatFs;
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

    /**
     * The low-storage threshold of the path's volume. StorageManager takes the volume's size from
     * File.getTotalSpace, which reads the machine the code runs on; the size comes here from the
     * device's file system (StatFs, as on the device, where both read the same volume).
     */
    public static long getStorageLowBytes(StorageManager storageManager, File path) {
        return storageManager.getStorageLowBytes(new File(path.getPath()) {
            @Override
            public long getTotalSpace() {
                return new StatFs(getPath()).getTotalBytes();
            }
        });
    }
}
