package com.huawei.android.launcher.castproxy;

/**
 * 主题颜色变化的监听
 */
public interface ICastThemeColorChangeProxy {
    /**
     * 主题颜色变化的监听
     */
    void onColorChange();
}
