package com.huawei.android.launcher.wisdomlayout;

import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;

import java.util.List;

/**
 * Interface of creating screen.
 */
public interface IScreenLayoutFactory {
    /**
     * main method.
     *
     * @return List<ScreenLayoutInfo>
     */
    List<ScreenLayoutInfo> createScreenLayout();

    /**
     * create dock layout.
     *
     * @return layout info
     */
    ScreenLayoutInfo createDockLayout();
}
