/*
 * Wraps an item so monitoring code can get its string form, with an empty string for a null item.
 */
package com.huawei.android.launcher.monitor;

import com.huawei.android.launcher.ItemInfo;

public class MonitableItemInfo {

    private ItemInfo mItem;

    public MonitableItemInfo(ItemInfo item) {
        mItem = item;
    }

    public String getMonitorMsg() {
        if (mItem == null) {
            return "";
        }
        return mItem.toString();
    }
}
