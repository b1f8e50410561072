package com.huawei.android.launcher.model.info;

import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;

import java.util.Collections;
import java.util.List;

public interface IMultiShortcutInfoContainer {
    /**
     * 获取所有的ShortcutInfo-get all ShortcutInfo
     *
     * @param filter 规定范围 - rule
     * @return 返回List<ShortcutInfo>
     */
    List<ShortcutInfo> getShortcutInfoList(LauncherModel.ItemInfoFilter filter);

    /**
     * 移除ShortcutInfo,且删除数据库
     *
     * @param removedShortcutInfoList 需要移除的ShortcutInfo集合
     */
    void removeShortcutItems(List<ShortcutInfo> removedShortcutInfoList);

    /**
     * 获取桌面上所有的deep shortcut info
     * every item in the returned list is an instance of the ShortcutInfo class
     *
     * @return List<ShortcutInfo>
     */
    default List<ShortcutInfo> getDeepShortcutListOnWorkspace() {
        return Collections.emptyList();
    }
}
