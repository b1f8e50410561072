/*
 * Extends the shared background data model with a map of workspace screens keyed by id and a flag
 * for whether deep shortcuts have loaded. clear empties the screen map along with the base data.
 * getAllShortcutInfos builds a fresh list from the item id map, keeping only ShortcutInfo items of
 * type 0 or 1 that are not cloud apps.
 */
package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.model.BgDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * pc版本的BgDataModel.
 */
public class PcBgDataModel extends BgDataModel {
    /**
     * getPcHomeBgWorkspaceScreens returns this same HashMap, so callers change it directly; it has
     * no synchronization of its own.
     */
    private final Map<Long , PcCellLayout > mBgWorkspaceScreens = new HashMap<>(8);

    /**
     * Volatile, so a value written on one thread is seen by readers on other threads.
     */
    private volatile boolean mIsDeepShortcutsLoaded;

    @Override
    public void clear() {
        super.clear();
        mBgWorkspaceScreens.clear();
    }

    public Map<Long, PcCellLayout> getPcHomeBgWorkspaceScreens() {
        return mBgWorkspaceScreens;
    }

    public boolean isDeepShortcutsLoaded() {
        return mIsDeepShortcutsLoaded;
    }

    public void setDeepShortcutsLoaded(boolean deepShortcutsLoaded) {
        mIsDeepShortcutsLoaded = deepShortcutsLoaded;
    }

    @Override
    public List<ShortcutInfo> getAllShortcutInfos() {
        List<ShortcutInfo> shortcutList = new ArrayList<>(8);
        for (ItemInfo itemInfo : getItemsIdMap().values()) {
            // item types 0 and 1: application and shortcut
            if ((itemInfo.getItemType() == 0
                    || itemInfo.getItemType() == 1)
                    && itemInfo instanceof ShortcutInfo) {
                ShortcutInfo shortcutItem = (ShortcutInfo) itemInfo;
                // Cloud apps are dropped even when their type matches.
                if (shortcutItem.isCloudApp()) {
                    continue;
                }
                shortcutList.add((ShortcutInfo) itemInfo);
            }
        }
        return shortcutList;
    }
}
