package com.huawei.android.launcher.utils;

import android.content.ComponentName;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.shortcuts.ShortcutKey;

import java.util.HashSet;

/**
 * ItemInfoMatcher
 *
 */
public abstract class ItemInfoMatcher {
    /**
     * Checks whether an ItemInfo matches the specific pre-defined conditions
     * @param info ItemInfo
     * @param excludeUser componentName
     * @return boolean
     */
    public abstract boolean matches(ItemInfo info, ComponentName excludeUser);

    /**
     * Filters the set of items who are pinned shortcuts with the given keys
     * @param pinnedKeys the set of shortcut keys
     * @return the ItemInfoMatcher of shortcut
     */
    public static ItemInfoMatcher ofShortcutKeys(final HashSet<ShortcutKey> pinnedKeys) {
        // Matches by type and key only; excludeUser is ignored. pinnedKeys is held by reference,
        // so later changes to the set change what matches.
        return new ItemInfoMatcher() {
            @Override
            public boolean matches(ItemInfo info, ComponentName excludeUser) {
                if (info == null) {
                    return false;
                }
                // item type 7: pinned deep shortcut
                return info.getItemType() == 7
                        && pinnedKeys.contains(ShortcutKey.fromItemInfo(info));
            }
        };
    }
}
