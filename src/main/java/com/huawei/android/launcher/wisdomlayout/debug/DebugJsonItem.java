/*
 * Holds one layout item read from the debug JSON array: Gson fills the private fields from the
 * keys named in the annotations, and DebugWisdomModel reads them through the getters to build
 * launcher items.
 */
package com.huawei.android.launcher.wisdomlayout.debug;

import com.huawei.gson.annotations.SerializedName;

/**
 * repesent item structure when json parsed
 */
public class DebugJsonItem {
    @SerializedName("itemType")
    private int mItemType;

    @SerializedName("appType")
    private int mAppType;

    @SerializedName("spanX")
    private int mSpanX;

    @SerializedName("spanY")
    private int mSpanY;

    @SerializedName("cellX")
    private int mCellX;

    @SerializedName("cellY")
    private int mCellY;

    /**
     * The JSON key is "screen"; DebugWisdomModel skips an item whose value is outside 0 to
     * screenSize minus one.
     */
    @SerializedName("screen")
    private int mScreenId;

    @SerializedName("title")
    private String mTitle;

    /**
     * A numeric colour code that DebugWisdomModel maps to a ColorType, with WHITE for any code it
     * does not list.
     */
    @SerializedName("colorType")
    private int mColorType;

    public int getAppType() {
        return mAppType;
    }

    public int getCellX() {
        return mCellX;
    }

    public int getCellY() {
        return mCellY;
    }

    public int getColorType() {
        return mColorType;
    }

    public int getItemType() {
        return mItemType;
    }

    public int getScreenId() {
        return mScreenId;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public String getTitle() {
        return mTitle;
    }

}
