/*
 * Describes where an item sits: screen count, screen index, cell coordinates and dock flag, plus
 * an optional span and the id of an attached item reported as folder id. The optional parts are
 * added through setters after construction and appear in the JSON only once set. Equality and
 * hashing use just the screen count, screen index and cell coordinates.
 */
package com.huawei.android.launcher.report.cardfolder;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionInfo {

    /**
     * folder / app position
     * screen index
     */
    private int mScreenIndex;

    /**
     * cell X
     */
    private int mCellX;

    /**
     * cell Y
     */
    private int mCellY;

    /**
     * span X
     */
    private int mSpanX = -1;

    /**
     * span Y
     */
    private int mSpanY = -1;

    /**
     * item whose id is reported as folder id
     */
    private ItemInfo mItemInfo;

    /**
     * screen number
     */
    private int mScreenCount;

    /**
     * folder / app position
     * whether in dock
     */
    private boolean mIsInDock;

    public PositionInfo() {
        // Every number at -1 marks an unknown position, as the helpers return for null input.
        this(-1, -1, -1, -1, false);
    }

    public PositionInfo(int screenNum, int screenIndex, int cellX, int cellY) {
        this(screenNum, screenIndex, cellX, cellY, false);
    }

    public PositionInfo(int screenNum, int screenIndex, int cellX, int cellY, boolean isInDock) {
        mScreenCount = screenNum;
        mScreenIndex = screenIndex;
        mCellX = cellX;
        mCellY = cellY;
        mIsInDock = isInDock;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("screenCount", mScreenCount);
            jsonObject.put("screenIndex", mScreenIndex);
            jsonObject.put("cellX", mCellX);
            jsonObject.put("cellY", mCellY);
            // The flag is a primitive, so the isInDock key is always present.
            jsonObject.putOpt("isInDock", mIsInDock);
            // The id is read at serialization time, so it reflects the item's id at that moment,
            // and it is written as a string.
            if (mItemInfo != null) {
                jsonObject.putOpt("folderId", String.valueOf(mItemInfo.getId()));
            }
            // Span defaults to -1, so it appears only after setSpan with two non-negative values;
            // setSpan(2, 1) gives "2x1".
            if (mSpanX >= 0 && mSpanY >= 0) {
                jsonObject.put("span", mSpanX + "x" + mSpanY);
            }
        } catch (JSONException e) {
            Logger.err("PositionInfo ", "construct PositionInfo exception");
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return getJsonObject().toString().replaceAll("\"", "");
    }

    public String toStringWithoutBraces() {
        String fullString = toString();
        if (fullString.length() < 2) {
            return fullString;
        }

        return fullString.substring(1, fullString.length() - 1);
    }

    @Override
    public boolean equals(Object obj) {
        // Null and other types are unequal; span, dock flag and item are ignored, so positions
        // differing only in those compare equal.
        if (!(obj instanceof PositionInfo)) {
            return false;
        }

        PositionInfo objInfo = (PositionInfo) obj;

        return mScreenCount == objInfo.mScreenCount && mScreenIndex == objInfo.mScreenIndex && mCellX == objInfo.mCellX && mCellY == objInfo.mCellY;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equals compares, so equal objects get equal hashes.
        return java.util.Objects.hash(mScreenCount, mScreenIndex, mCellX, mCellY);
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        mItemInfo = itemInfo;
    }

    public void setSpan(int spanX, int spanY) {
        mSpanX = spanX;
        mSpanY = spanY;
    }
}
