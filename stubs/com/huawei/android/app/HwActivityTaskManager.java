/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.HwActivityTaskManager (not served by any
 * registry): task snapshots from ActivityTaskManager.
 */
package com.huawei.android.app;

import android.app.ActivityTaskManager;
import android.os.RemoteException;
import android.util.Log;
import android.window.TaskSnapshot;

public class HwActivityTaskManager {
    private static final String TAG = "HwActivityTaskManager";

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
}
