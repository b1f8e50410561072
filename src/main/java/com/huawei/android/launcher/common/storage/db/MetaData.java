/*
 * Holds one item's record as plain mutable fields: id, title, launch intent, container, screen,
 * grid cell, span, item type and profile id. Every field starts at Java's default value (0 or
 * null) until its setter runs, and nothing here checks ranges or consistency between fields.
 */
package com.huawei.android.launcher.common.storage.db;

import android.content.Intent;

public class MetaData {

    private long mId;

    private String mTitle;

    /**
     * Stored by reference: the setter and getter hand back the same Intent instance, so a caller's
     * later changes to it show through here.
     */
    private Intent mIntent;

    private int mContainer;

    private int mScreenId;

    private int mCellX;

    private int mCellY;

    private int mSpanX;

    private int mSpanY;

    private int mItemType;

    private long mProfileId;

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setContainer(int container) {
        mContainer = container;
    }

    public int getContainer() {
        return mContainer;
    }

    public void setScreenId(int screenId) {
        mScreenId = screenId;
    }

    public int getScreenId() {
        return mScreenId;
    }

    public void setCellX(int cellX) {
        mCellX = cellX;
    }

    public int getCellX() {
        return mCellX;
    }

    public void setCellY(int cellY) {
        mCellY = cellY;
    }

    public int getCellY() {
        return mCellY;
    }

    public void setSpanX(int spanX) {
        mSpanX = spanX;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public void setSpanY(int spanY) {
        mSpanY = spanY;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public int getItemType() {
        return mItemType;
    }

    /**
     * 设置子图标的profile id
     *
     * @param profileId 子图标的profile_id
     */
    public void setProfileId(long profileId) {
        mProfileId = profileId;
    }

    public void setMinSpanX(int minSpanX) {

    }

    public void setMinSpanY(int minSpanY) {

    }

    /**
     * 获取profileId
     *
     * @return 该图标的profileId
     */
    public long getProfileId() {
        return mProfileId;
    }

    @Override
    public String toString() {
        // Only the title is printed, so records that differ in position, intent or type log
        // identically.
        final StringBuilder sb = new StringBuilder("MetaData{");
        sb.append("mTitle='").append(mTitle).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
