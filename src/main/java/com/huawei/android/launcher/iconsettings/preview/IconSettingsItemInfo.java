/*
 * Holds one preview entry: an icon bitmap, a title, the backing ItemInfo, an id copied from it and
 * an int type. setData fills every field except the type.
 */
package com.huawei.android.launcher.iconsettings.preview;

import android.graphics.Bitmap;

import com.huawei.android.launcher.ItemInfo;

public class IconSettingsItemInfo {
    private Bitmap mIcon;

    private CharSequence mTitle;

    private long mId;

    private ItemInfo mInfo;

    private int mType;

    /**
     * Type defaults to 0.
     */
    IconSettingsItemInfo() {
        this(0);
    }

    IconSettingsItemInfo(int type) {
        mType = type;
    }

    /**
     * set data of IconSettingsItemInfo
     *
     * @param bitmap bitmap
     * @param title icon title
     * @param info ItemInfo
     */
    void setData(Bitmap bitmap, CharSequence title, ItemInfo info) {
        mIcon = bitmap;
        mTitle = title;
        mInfo = info;
        // info must be non-null here. The id is copied at this point, so a later setItemInfo does
        // not change getId.
        mId = info.getId();
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public long getId() {
        return mId;
    }

    public ItemInfo getItemInfo() {
        return mInfo;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        mInfo = itemInfo;
    }

    public void setType(int type) {
        mType = type;
    }
}
