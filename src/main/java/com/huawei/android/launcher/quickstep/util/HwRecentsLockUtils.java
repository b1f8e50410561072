package com.huawei.android.launcher.quickstep.util;

import android.content.Context;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;

/**
 * The tasks that the user locked in recents.
 */
public final class HwRecentsLockUtils {
    private HwRecentsLockUtils() {
    }

    /**
     * Reloads the locked tasks from the list that the system keeps, so that new tasks show their lock.
     */
    public static void updateTaskCacheFromDatabase(Context context) {
        HwRecentsTaskUtils.refreshToCache(context);
    }
}
