/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.HwMultiDisplayActivityControllerEx: a
 * controller that the system server asks before it starts or resumes an activity on another display.
 * The registered controller is asked by activityStartingOnDisplay, the system's side, which whatever
 * starts an activity on a display (here the host, playing the system) calls first; the base controller
 * lets every activity through.
 */
package com.huawei.android.app;

import android.content.Intent;
import android.os.RemoteException;

public class HwMultiDisplayActivityControllerEx {
    private static volatile HwMultiDisplayActivityControllerEx sCustomController;

    public void setCustomActivityController(HwMultiDisplayActivityControllerEx controller) {
        sCustomController = controller;
    }

    /** The system's side: may the activity of the package start on the display? Asks the registered controller. */
    public static boolean activityStartingOnDisplay(Intent intent, String pkgName, int displayId)
            throws RemoteException {
        HwMultiDisplayActivityControllerEx controller = sCustomController;
        return controller == null || controller.activityStarting(intent, pkgName, displayId);
    }

    public boolean activityStarting(Intent intent, String pkgName, int displayId) throws RemoteException {
        return true;
    }

    public boolean activityResuming(String pkgName, int displayId) throws RemoteException {
        return true;
    }
}
