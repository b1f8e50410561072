/*
 * Layout model for the PC launcher. After the base layout info is built, its icon layout info is
 * replaced with a PcIconLayoutInfo built from the application context and the config's
 * multi-window flag.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;

import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;

/**
 * PC 布局模型
 *
 */
public class PcLauncherLayoutInfo extends LauncherLayoutInfo {
    public PcLauncherLayoutInfo(LayoutConfig layoutConfig, Context context) {
        super(layoutConfig, context);
        setIconLayoutInfo(
            new PcIconLayoutInfo(context.getApplicationContext(), layoutConfig.isMultiWindow()));
    }
}
