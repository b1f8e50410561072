/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.WindowManagerEx. Display sizes come
 * from Android's display manager; the vendor calls for app-exit animation hints, gesture
 * navigation mode and finger-boost visibility have no service here and are logged.
 */
package com.huawei.android.app;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;

public class WindowManagerEx {
    private static final String TAG = "WindowManagerEx";

    /** The display's real (physical) size, written to outSize; unchanged when there is no such display. */
    public static void getDisplaySize(int type, int displayId, Point outSize) throws RemoteException {
        DisplayManager displayManager = (DisplayManager) ActivityThread.currentApplication()
                .getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(displayId);
        if (display != null) {
            display.getRealSize(outSize);
        }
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
