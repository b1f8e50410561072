/*
 * Holds one favorites row: its item info, its intent string and its app widget id. The no-argument
 * constructor leaves both references null and sets the widget id to -1.
 */
package com.huawei.android.launcher.provider.itemoperationsprovider;

import com.huawei.android.launcher.ItemInfo;

/**
 * Database table info
 */
public class FavoriteInfo {
    private ItemInfo mItemInfo;
    private String mIntent;
    private int mAppWidgetId;

    public FavoriteInfo() {
        this(null, null, -1);
    }

    public FavoriteInfo(ItemInfo itemInfo, String intent, int appWidgetId) {
        mItemInfo = itemInfo;
        mIntent = intent;
        mAppWidgetId = appWidgetId;
    }

    public String getIntent() {
        return mIntent;
    }

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    public void setIntent(String intent) {
        mIntent = intent;
    }
}
