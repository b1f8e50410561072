/*
 * Removes a download folder named cloudLauncherDownload from the two storage roots that
 * FileUtil.getStoragePath returns for the flags true and false. For each root,
 * deleteCloudDownloadFolder checks that the folder exists as a directory. It then has
 * cleanCloudLauncherDownload delete files and clear subfolders depth-first before removing the
 * folder itself as an empty folder.
 */
package com.huawei.android.launcher.hifolder;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.io.FileUtil;

import java.io.File;
import java.util.Locale;

/**
 * CloudDownloadFileHelper
 */
public class CloudDownloadFileHelper {
    private static final String CLOUD_DOWNLOAD_PATH_NAME = "cloudLauncherDownload";

    /**
     * Delete the download folder and clean the resources downloaded in the early stage.
     *
     * @param context context
     */
    public static void deleteOldCloudDownload(Context context) {
        // A null root is skipped, so a missing storage location does not stop the other root from
        // being cleaned.
        String path = FileUtil.getStoragePath(context, true);
        if (path != null) {
            deleteCloudDownloadFolder(path);
        }
        path = FileUtil.getStoragePath(context, false);
        if (path != null) {
            deleteCloudDownloadFolder(path);
        }
    }

    private static void deleteCloudDownloadFolder(String path) {
        File path2 = new File(path + File.separator + CLOUD_DOWNLOAD_PATH_NAME);
        if (path2.exists() && path2.isDirectory()) {
            cleanCloudLauncherDownload(path2);
            FileUtil.deleteEmptyFolder(path2.getPath());
        }
    }

    private static void cleanCloudLauncherDownload(File dirFile) {
        String[] filePath = dirFile.list();
        // File.list returns null when the path is not a directory or cannot be read, so there is
        // nothing to delete.
        if (filePath == null) {
            return;
        }

        for (String str : filePath) {
            File tempPath = new File(dirFile.toString() + File.separator + str);
            if (tempPath.isFile()) {
                // A failed delete is only logged and the walk continues, so later
                // deleteEmptyFolder calls can meet a folder that is not empty.
                if (!tempPath.delete()) {
                    Logger.warn("CloudDownloadFileHelper ",
                            String.format(Locale.ENGLISH, "Delete file failed: %s", str));
                }
            } else if (tempPath.isDirectory()) {
                // Recursion empties the subdirectory first, because the subdirectory is only
                // removed afterwards as an empty folder.
                cleanCloudLauncherDownload(tempPath);
                FileUtil.deleteEmptyFolder(tempPath.getPath());
            }
        }
    }
}
