package com.huawei.android.launcher.layout.policy.incell;

import android.content.Context;

import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;

/**
 * 单元格内部布局策略
 */
public interface CellInnerLayoutPolicy {

    /**
     * 单元格内部布局计算
     *  @param layoutInfo 响应式模型根节点
     * @param config 配置对象
     * @param context 上下文
     */
    void calcInnerLayout(LauncherLayoutInfo layoutInfo, LayoutConfig config, Context context);

}
