package com.huawei.android.launcher.model.strategy;

import com.huawei.android.launcher.ItemInfo;

/**
 * interface for item load.
 *
 * @param <T> the type of itemInfo
 */
public interface ItemLoadPolicy<T extends ItemInfo> {
    /**
     * load item. create iteminfo from cursor and bind it.
     *
     * @return return true if success
     */
    boolean load();

    /**
     * build item info by cursor.
     *
     * @return itemInfo
     */
    T buildItemInfo();

    /**
     * Screen index of the item this policy loads.
     */
    long getScreenIndex();

}
