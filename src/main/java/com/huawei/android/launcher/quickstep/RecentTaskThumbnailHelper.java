package com.huawei.android.launcher.quickstep;

import com.huawei.android.launcher.utils.Logger;

/**
 * Start of the thumbnail loading for the recent tasks, asked for after each full task load
 * (LocalTaskList). Nothing in the app reads a thumbnail state from here: the recents view loads each
 * card's thumbnail through TaskThumbnailCache. This keeps the last request, whether the thumbnails are
 * to be loaded at high resolution at once.
 */
public final class RecentTaskThumbnailHelper {
    private static final String TAG = "RecentTaskThumbnailHelper";

    private static volatile boolean sIsHighResRequested;

    private RecentTaskThumbnailHelper() {
    }

    public static void loadThumbInit(boolean isHighRes) {
        sIsHighResRequested = isHighRes;
        Logger.dbg(TAG + " loadThumbInit highRes:" + isHighRes);
    }
}
