package com.huawei.android.launcher.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.newhomescreen.SecondaryRetentionDialogActivity;
import com.huawei.android.launcher.utils.Logger;

/**
 * This is used to switch dialog activity
 *
 */
public class DialogActivityManager {
    /**
     * A null context returns silently. Dialog 3, the new home's retention dialog, starts for a result
     * (2 new home, 3 old home) that goes back to the calling activity; any other call only logs an error.
     */
    public static void startDialogActivity(final Context context, int showDialogResource) {
        if (context == null) {
            return;
        }
        if (showDialogResource == 3 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(context, SecondaryRetentionDialogActivity.class), 3);
            return;
        }
        Logger.err("DialogActivityManager", "Can not know will start which dialog activity!");
    }
}
