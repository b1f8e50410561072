package com.huawei.android.launcher.layout.policy;

import android.content.Context;

import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;

/**
 * 布局方案接口
 *
 */
public interface LayoutPolicy {
    /**
     * 计算桌面布局
     *
     * @param modelConfig IN 系统配置项
     * @param context IN 上下文
     * @param info OUT 设备信息
     * @return 布局信息
     */
    LauncherLayoutInfo calcLayoutModel(LayoutConfig modelConfig, Context context, DeviceInfo info);

    /**
     * Recomputes only the hotseat part of an existing layout model, for example after the hotseat
     * cell count or orientation changes.
     */
    void refreshHotseatModel(LauncherLayoutInfo curModel, LayoutConfig modeConfig, Context context);
}
