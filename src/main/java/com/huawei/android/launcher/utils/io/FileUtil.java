/*
 * Looks up storage volume paths and removes empty directories. getStoragePath returns the path of
 * the first volume whose emulated flag matches the request. deleteEmptyFolder deletes a directory
 * only when listing it yields zero entries.
 */
package com.huawei.android.launcher.utils.io;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;

import java.io.File;

/**
 * Common operations.
 */
public class FileUtil {
    /**
     * get storage path.
     *
     * @param context
     *            Context
     * @param isEmulated
     *            isEmulated
     * @return storage path
     */
    public static String getStoragePath(Context context, boolean isEmulated) {
        if (context == null) {
            return null;
        }
        StorageVolume[] volumes = StorageManagerEx.getVolumeList(context.getSystemService(StorageManager.class));
        for (StorageVolume volume : volumes) {
            // The first volume whose emulated flag equals the request wins and later matches are
            // ignored; if nothing matches, the result is null.
            if (volume.isEmulated() == isEmulated) {
                return StorageVolumeEx.getPath(volume);
            }
        }
        return null;
    }

    /**
     * Delete empty folder.
     *
     * @param folder
     *            folder path
     */
    public static void deleteEmptyFolder(String folder) {
        if (TextUtils.isEmpty(folder)) {
            return;
        }
        File emptyFolder = new File(folder);
        File[] files = emptyFolder.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read, so only an
        // existing, readable, empty directory is deleted; the delete result is logged, not
        // returned.
        if (files != null && files.length == 0) {
            Logger.info("File ", "run() delete file deleted : " + emptyFolder.delete());
        }
    }
}
