/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.HwActivityTaskManager (not served by any
 * registry): task snapshots from ActivityTaskManager; the home of another display started as Android
 * starts a secondary display's home, that display then being the productive PC display it answers for.
 */
package com.huawei.android.app;

import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.view.Display;
import android.window.TaskSnapshot;

public class HwActivityTaskManager {
    private static final String TAG = "HwActivityTaskManager";

    /** The display whose home startHomeOnDisplay started (the PC display), or none. */
    private static int sPcDisplayId = Display.INVALID_DISPLAY;

    /** The task's snapshot, taken afresh when refresh is set; null when there is none. */
    public static TaskSnapshot getTaskSnapshot(int taskId, boolean refresh) {
        try {
            return refresh
                    ? ActivityTaskManager.getService().takeTaskSnapshot(taskId, true)
                    : ActivityTaskManager.getService().getTaskSnapshot(taskId, false);
        } catch (RemoteException e) {
            Log.w(TAG, "getTaskSnapshot failed for task " + taskId, e);
            return null;
        }
    }

    /**
     * Starts the home of a display other than the default one, as Android does: the activity for
     * MAIN and SECONDARY_HOME in the package of the default home, in a new task on that display.
     * False when there is none.
     */
    public static boolean startHomeOnDisplay(int userId, String reason, int displayId, boolean allowInstrumenting,
            boolean fromHomeKey) {
        Application context = ActivityThread.currentApplication();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ResolveInfo home = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (home == null || home.activityInfo == null) {
            return false;
        }
        Intent secondary = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_SECONDARY_HOME)
                .setPackage(home.activityInfo.packageName);
        ResolveInfo target = pm.resolveActivity(secondary, PackageManager.MATCH_DEFAULT_ONLY);
        if (target == null || target.activityInfo == null) {
            return false;
        }
        secondary.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i(TAG, "startHomeOnDisplay " + displayId + " for " + reason);
        context.startActivityAsUser(secondary, ActivityOptions.makeBasic().setLaunchDisplayId(displayId).toBundle(),
                UserHandle.of(userId));
        sPcDisplayId = displayId;
        return true;
    }

    /** Whether the display is the PC display: the one whose home was started on it. */
    public static boolean isProductivePCDisplayId(int displayId) {
        return displayId != Display.INVALID_DISPLAY && displayId == sPcDisplayId;
    }
}
