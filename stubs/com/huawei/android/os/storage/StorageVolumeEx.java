/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.storage.StorageVolumeEx, which no
 * registry serves: it hands on to android.os.storage.StorageVolume.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

public class StorageVolumeEx {
    public static String getPath(StorageVolume volume) {
        return volume.getPath();
    }
}
