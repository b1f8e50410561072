/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.WindowManagerWrapper (not
 * served by any registry): window manager queries, handed on to the framework's window manager service.
 */
package com.android.systemui.shared.system;

import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.WindowManagerGlobal;

public class WindowManagerWrapper {
    private static final String TAG = "WindowManagerWrapper";
    private static final WindowManagerWrapper INSTANCE = new WindowManagerWrapper();

    public static WindowManagerWrapper getInstance() {
        return INSTANCE;
    }

    /** Fills outStableInsets with the default display's stable insets (the system bars' room). */
    public void getStableInsets(Rect outStableInsets) {
        try {
            WindowManagerGlobal.getWindowManagerService().getStableInsets(Display.DEFAULT_DISPLAY, outStableInsets);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get stable insets", e);
        }
    }
}
