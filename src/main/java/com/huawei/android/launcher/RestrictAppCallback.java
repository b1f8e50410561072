package com.huawei.android.launcher;

import java.util.List;

/**
 * 接收传来的消息List
 */
public interface RestrictAppCallback {
    /**
     * 受限应用图标变化回调
     *
     * @param updateList 更新列表
     */
    void updateRestrictAppIcon(List<ShortcutInfo> updateList);
}
