/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.HwMultiDisplayActivityControllerEx: a
 * controller that the system server asks before it starts or resumes an activity on another display.
 * No system server runs here, so a registered controller is kept and never asked; the base controller
 * lets every activity through.
 */
package com.huawei.android.app;

import android.content.Intent;
import android.os.RemoteException;

public class HwMultiDisplayActivityControllerEx {
    private static HwMultiDisplayActivityControllerEx sCustomController;

    public void setCustomActivityController(HwMultiDisplayActivityControllerEx controller) {
        sCustomController = controller;
    }

    public boolean activityStarting(Intent intent, String pkgName, int displayId) throws RemoteException {
        return true;
    }

    public boolean activityResuming(String pkgName, int displayId) throws RemoteException {
        return true;
    }
}
