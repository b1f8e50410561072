package com.huawei.android.launcher.common.dialog;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

/**
 * This is used to switch dialog activity
 *
 */
public class DialogActivityManager {
    /**
     * A null context returns silently; any other call only logs an error and starts no activity.
     */
    public static void startDialogActivity(final Context context, int showDialogResource) {
        if (context == null) {
            return;
        }
        Logger.err("DialogActivityManager", "Can not know will start which dialog activity!");
    }
}
