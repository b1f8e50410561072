package com.huawei.android.launcher.common.ui.base;

import android.view.View;
import android.view.Window;

import com.huawei.android.launcher.utils.Logger;

/**
 * 用于设置systemUI相关操作
 */
public class SystemUiController {
    /**
     * Flags a ui state asks for; a state of a higher index overrides the lower ones.
     */
    private static final int FLAG_LIGHT_NAV = 1;
    private static final int FLAG_DARK_NAV = 1 << 1;
    private static final int FLAG_LIGHT_STATUS = 1 << 2;
    private static final int FLAG_DARK_STATUS = 1 << 3;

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

    /**
     * Sets light or dark status and navigation bars for one ui state.
     *
     * @param uiState index of the state
     * @param isLight true for light bars (dark icons)
     */
    public void updateUiState(int uiState, boolean isLight) {
        updateUiState(uiState, isLight ? (FLAG_LIGHT_STATUS | FLAG_LIGHT_NAV) : (FLAG_DARK_STATUS | FLAG_DARK_NAV));
    }

    /**
     * Sets the flags of one ui state, 0 clearing them, and applies the combined states to the window.
     *
     * @param uiState index of the state
     * @param flags FLAG_* values
     */
    public void updateUiState(int uiState, int flags) {
        if (mStates[uiState] == flags) {
            return;
        }
        mStates[uiState] = flags;
        View decorView = mWindow.getDecorView();
        int oldVisibility = decorView.getSystemUiVisibility();
        boolean isLightNav = (oldVisibility & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
        boolean isLightStatus = (oldVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        for (int state : mStates) {
            if ((state & FLAG_LIGHT_NAV) != 0) {
                isLightNav = true;
            } else if ((state & FLAG_DARK_NAV) != 0) {
                isLightNav = false;
            }
            if ((state & FLAG_LIGHT_STATUS) != 0) {
                isLightStatus = true;
            } else if ((state & FLAG_DARK_STATUS) != 0) {
                isLightStatus = false;
            }
        }
        int newVisibility = oldVisibility & ~(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (isLightNav) {
            newVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        if (isLightStatus) {
            newVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (newVisibility != oldVisibility) {
            decorView.setSystemUiVisibility(newVisibility);
        }
    }
}
