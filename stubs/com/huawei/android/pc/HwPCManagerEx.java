/*
 * Stand-in for Huawei's PC-mode manager, com.huawei.android.pc.HwPCManagerEx: the system service
 * that drives the desktop shown on a connected PC or monitor. No PC display is connected here: there
 * is no PC display (-1), no app is cleared for it and layout requests get no reply. The controller
 * registered by the desktop (its Messenger) is kept, as the service keeps it to send the PC's
 * shortcut keys to. A task's recent-task view is read from the framework's recent tasks.
 */
package com.huawei.android.pc;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.view.Display;

import com.huawei.android.app.HwRecentTaskInfoEx;

import java.util.ArrayList;
import java.util.List;

public class HwPCManagerEx {
    private static final String TAG = "HwPCManagerEx";

    public static int getPCDisplayId() throws RemoteException {
        return Display.INVALID_DISPLAY;
    }

    public static List<String> getAllSupportPcAppList() throws RemoteException {
        return new ArrayList<>();
    }

    /** The desktop's controller, which the PC mode service sends its messages to. */
    private static Messenger sSystemUiController;

    public static void registHwSystemUIController(Messenger messenger) throws RemoteException {
        sSystemUiController = messenger;
    }

    /**
     * The recent task with the given id, or null when there is none.
     */
    public static HwRecentTaskInfoEx getHwRecentTaskInfo(int taskId) throws RemoteException {
        List<ActivityManager.RecentTaskInfo> tasks = ActivityTaskManager.getInstance()
                .getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE, UserHandle.myUserId());
        if (tasks != null) {
            for (ActivityManager.RecentTaskInfo task : tasks) {
                if (task.taskId == taskId) {
                    return new HwRecentTaskInfoEx(task);
                }
            }
        }
        return null;
    }

    public static void toggleHome() throws RemoteException {
        Log.i(TAG, "toggleHome: no PC display");
    }

    public static Bundle setLayoutParams(int type, Bundle parameters) {
        return null;
    }

    public static Bundle getLayoutParams(int type, Bundle parameters) {
        return null;
    }
}
