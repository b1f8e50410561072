package com.huawei.android.launcher.wisdomlayout.singleswitch;

import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;

import java.util.List;

/**
 * 切换屏幕的策略接口
 */
public interface IScreenSwitchPolicy {
    /**
     * 当前屏按照对应策略切换屏幕接口
     *
     * @param layoutInfo 当前屏布局信息
     * @return 切换出来的屏幕
     */
    List<ScreenLayoutInfo> switchScreens(ScreenLayoutInfo layoutInfo);
}
