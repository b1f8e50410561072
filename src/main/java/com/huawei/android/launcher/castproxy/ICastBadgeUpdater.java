package com.huawei.android.launcher.castproxy;

import android.content.ComponentName;

/**
 * 角标更新的proxy
 */
public interface ICastBadgeUpdater {
    /**
     * 更新角标
     *
     * @param componentName ComponentName
     * @param badgeCount int
     */
    void updateBadge(ComponentName componentName, int badgeCount);
}
