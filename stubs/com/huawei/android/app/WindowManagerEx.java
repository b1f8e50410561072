/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.WindowManagerEx. Display sizes come
 * from Android's window manager service; the vendor calls for app-exit animation hints, gesture
 * navigation mode and finger-boost visibility have no service here and are logged.
 */
package com.huawei.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManagerGlobal;

public class WindowManagerEx {
    private static final String TAG = "WindowManagerEx";

    /** The display's initial (physical) size, written to outSize. */
    public static void getDisplaySize(int type, int displayId, Point outSize) throws RemoteException {
        WindowManagerGlobal.getWindowManagerService().getInitialDisplaySize(displayId, outSize);
    }

    public static void setAppWindowExitInfo(Bundle info, Bitmap icon) {
        Log.i(TAG, "setAppWindowExitInfo: no vendor service");
    }

    public static void setAppWindowExitInfoAdaptive(Bundle info, Bitmap foreground, Bitmap background) {
        Log.i(TAG, "setAppWindowExitInfoAdaptive: no vendor service");
    }

    public static void setGestureNavMode(Context context, int leftMode, int rightMode, int bottomMode) {
        Log.i(TAG, "setGestureNavMode: no vendor service");
    }

    public static void setActivityVisibleInFingerBoost(boolean isVisible) {
        Log.i(TAG, "setActivityVisibleInFingerBoost: no vendor service");
    }
}
