package com.huawei.android.launcher.common.ui.base;

import android.view.Window;

import com.huawei.android.launcher.utils.Logger;

/**
 * 用于设置systemUI相关操作
 */
public class SystemUiController {
    private final int[] mStates = new int[5];
    private final Window mWindow;

    /**
     * Keeps the window given at creation; AbsBaseActivity passes its own window on first use.
     */
    public SystemUiController(Window window) {
        mWindow = window;
    }

    /**
     * dump status functions
     */
    public void dumpStat() {
        if (mStates[0] == 10) {
            return;
        }
        int flags = mStates[0];
        // Reads the decor view on each call. The stored flags print in decimal and the current
        // system UI visibility in hex.
        Logger.info("SystemUiController ", "dumpStat flags:" + flags
                + " oldFlags:" + Integer.toHexString(mWindow.getDecorView().getSystemUiVisibility()));
    }
}
