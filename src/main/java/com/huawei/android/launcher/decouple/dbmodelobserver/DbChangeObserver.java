package com.huawei.android.launcher.decouple.dbmodelobserver;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.entity.IDbChangeCallback;
import com.huawei.android.launcher.utils.Logger;

/**
 * interface to the class which can handle database change event, the implement class need to
 * implement the function. Implement class should be registered in {@link DbChangeObserverCache}
 */
public interface DbChangeObserver extends IDbChangeCallback {
    /**
     * the method will be call when itemInfo is inserted to launcher database
     *
     * @param info ItemInfo
     */
    void onPostAddItemInfo(ItemInfo info);

    /**
     * the method will be call when itemInfo is deleted from launcher database
     *
     * @param info ItemInfo
     */
    void onPostDeleteItemInfo(ItemInfo info);

    /**
     * the method will be call when launcher prepares to insert data to database
     *
     * @param info ItemInfo
     */
    default void onPreAddItemInfo(ItemInfo info) {
        // Only post-add and post-delete must be implemented. Pre-add, pre-update, post-update and
        // pre-delete default to a verbose log and nothing else. An implementation is called only
        // while it is in DbChangeObserverCache, and always after onDbChange for the same event.
        Logger.verbose("DbChangeObserver onPreAddItemInfo");
    }

    /**
     * the method will be call when launcher prepares to update data in database
     *
     * @param info ItemInfo
     */
    default void onPreUpdateItemInfo(ItemInfo info) {
        Logger.verbose("DbChangeObserver onPreUpdateItemInfo");
    }

    /**
     * the method will be call when launcher has updated data in database
     *
     * @param info ItemInfo
     */
    default void onPostUpdateItemInfo(ItemInfo info) {
        Logger.verbose("DbChangeObserver onPostUpdateItemInfo");
    }

    /**
     * the method will be call when launcher prepares to delete data from database
     *
     * @param info ItemInfo
     */
    default void onPreDeleteItemInfo(ItemInfo info) {
        Logger.verbose("DbChangeObserver onPreDeleteItemInfo");
    }
}
