/*
 * Alert dialog that, on every window focus change, gained or lost, asks WindowManagerEx to set the
 * gesture navigation mode after the default focus handling.
 */
package com.huawei.android.launcher;

import android.app.AlertDialog;
import android.content.Context;

import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

/**
 * AlertDialog that updates the gesture navigation mode when its window focus changes.
 */
public class LauncherAlertDialog extends AlertDialog {
    public LauncherAlertDialog(Context context) {
        super(context);
    }

    public LauncherAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Handed to the thread pool under a task name, so the focus callback returns without
        // waiting for the call.
        ThreadPoolManager.executeRunnable(() -> WindowManagerEx.setGestureNavMode(getContext(), 1,
            1, 0), "LauncherAlertDialog.onWindowFocusChanged");
    }
}
