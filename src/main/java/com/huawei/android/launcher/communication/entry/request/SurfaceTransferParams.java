/*
 * Carries the phone layout size, the app size with its extras, and fold state, one int per JSON
 * key. Every field has an explicit starting value. A fresh instance therefore reports zero for all
 * sizes, 0 for isFold and -1 for foldStatus. The accessors only read and write the fields, with no
 * range checks.
 */
package com.huawei.android.launcher.communication.entry.request;

import com.huawei.gson.annotations.SerializedName;

public class SurfaceTransferParams {

    /**
     * Phone layout size, kept separate from the app size fields below.
     */
    @SerializedName("phoneLayoutWidth")
    private int phoneLayoutWidth = 0;

    @SerializedName("phoneLayoutHeight")
    private int phoneLayoutHeight = 0;

    @SerializedName("appWidth")
    private int appWidth = 0;

    @SerializedName("appHeight")
    private int appHeight = 0;

    /**
     * Extra width and height, held apart from the base appWidth and appHeight.
     */
    @SerializedName("appWidthExtra")
    private int appWidthExtra = 0;

    @SerializedName("appHeightExtra")
    private int appHeightExtra = 0;

    /**
     * Portrait versions of the extras, separate from appWidthExtra and appHeightExtra.
     */
    @SerializedName("appWidthPortraitExtra")
    private int appWidthPortraitExtra = 0;

    @SerializedName("appHeightPortraitExtra")
    private int appHeightPortraitExtra = 0;

    /**
     * An int rather than a boolean, which is why its accessors are getIsFold and setIsFold.
     */
    @SerializedName("isFold")
    private int isFold = 0;

    /**
     * Starts at -1, unlike the zero defaults of every other field, so an unset status differs from
     * a stored 0.
     */
    @SerializedName("foldStatus")
    private int foldStatus = -1;

    @Override
    public String toString() {
        return "SurfaceTransferParams{" +
                "phoneLayoutWidth=" + phoneLayoutWidth +
                ", phoneLayoutHeight=" + phoneLayoutHeight +
                ", appWidth=" + appWidth +
                ", appHeight=" + appHeight +
                ", appWidthExtra=" + appWidthExtra +
                ", appHeightExtra=" + appHeightExtra +
                '}';
    }

    public int getAppHeight() {
        return appHeight;
    }

    public int getAppHeightExtra() {
        return appHeightExtra;
    }

    public int getAppHeightPortraitExtra() {
        return appHeightPortraitExtra;
    }

    public int getAppWidth() {
        return appWidth;
    }

    public int getAppWidthExtra() {
        return appWidthExtra;
    }

    public int getAppWidthPortraitExtra() {
        return appWidthPortraitExtra;
    }

    /**
     * Returns -1 until setFoldStatus is called.
     */
    public int getFoldStatus() {
        return foldStatus;
    }

    public int getIsFold() {
        return isFold;
    }

    public int getPhoneLayoutHeight() {
        return phoneLayoutHeight;
    }

    public int getPhoneLayoutWidth() {
        return phoneLayoutWidth;
    }

    public void setAppHeight(int appHeight) {
        this.appHeight = appHeight;
    }

    public void setAppHeightExtra(int appHeightExtra) {
        this.appHeightExtra = appHeightExtra;
    }

    public void setAppHeightPortraitExtra(int appHeightPortraitExtra) {
        this.appHeightPortraitExtra = appHeightPortraitExtra;
    }

    public void setAppWidth(int appWidth) {
        this.appWidth = appWidth;
    }

    public void setAppWidthExtra(int appWidthExtra) {
        this.appWidthExtra = appWidthExtra;
    }

    public void setAppWidthPortraitExtra(int appWidthPortraitExtra) {
        this.appWidthPortraitExtra = appWidthPortraitExtra;
    }

    public void setFoldStatus(int foldStatus) {
        this.foldStatus = foldStatus;
    }

    public void setIsFold(int isFold) {
        this.isFold = isFold;
    }

    public void setPhoneLayoutHeight(int phoneLayoutHeight) {
        this.phoneLayoutHeight = phoneLayoutHeight;
    }

    public void setPhoneLayoutWidth(int phoneLayoutWidth) {
        this.phoneLayoutWidth = phoneLayoutWidth;
    }
}
