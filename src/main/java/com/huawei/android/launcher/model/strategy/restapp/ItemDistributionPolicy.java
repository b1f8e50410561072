package com.huawei.android.launcher.model.strategy.restapp;

/**
 * 应用图标分发策略
 */
public enum ItemDistributionPolicy {
    /**
     * 分发到桌面页
     */
    WORKSPACE,
    /**
     * 分发到指定文件夹中
     */
    FOLDER_WORK,
    /**
     * 分发到桌面指定位置
     */
    PARTICULAR_POSITION,
}
