/*
 * Supplies fixed system bar heights for the PC layout, a status bar of 50 and a navigation bar of
 * 0, overriding the base layout's status bar height.
 */
package com.huawei.android.launcher.productive.layout.config;

import com.huawei.android.launcher.layout.config.SystemViewLayout;

/**
 * PcSystemViewLayout
 */
public class PcSystemViewLayout extends SystemViewLayout {
    private static final float MAIN_SCREEN_STATUS_BAR_HEIGHT = 50f;

    private static final float NAVIGATOR_BAR_HEIGHT = 0f;

    @Override
    public float getStatusBarHeight() {
        return MAIN_SCREEN_STATUS_BAR_HEIGHT;
    }

    public float getNavigatorBarHeight() {
        return NAVIGATOR_BAR_HEIGHT;
    }
}
