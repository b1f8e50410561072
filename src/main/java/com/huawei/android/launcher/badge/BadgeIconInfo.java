package com.huawei.android.launcher.badge;

import android.graphics.Bitmap;

/**
 * Badge icon information
 *
 */
public class BadgeIconInfo {
    // scale of the visible part of the icon.
    private float mVisibleIconScale = 0.9f;

    // the original icon.
    private Bitmap mBitmap;

    // the icon scale.
    private float mIconScale;

    // the scale.
    private float mScale;

    // the gap between the top and the icon.
    private int mTopGap;

    /**
     * Get the original icon
     *
     * @return  bitmap
     */
    public Bitmap getBitmap() {
        // Null until setBitmap is called. Until set, the other scales and the top gap stay 0.
        return mBitmap;
    }

    /**
     * return the icon scale.
     *
     * @return  icon scale
     */
    public float getIconScale() {
        return mIconScale;
    }

    /**
     * return the scale.
     *
     * @return  scale
     */
    public float getScale() {
        return mScale;
    }

    /**
     * the gap between the top and the icon.
     *
     * @return  top gap
     */
    public int getTopGap() {
        return mTopGap;
    }

    /**
     * Defaults to 0.9 until setVisibleIconScale is called.
     */
    public float getVisibleIconScale() {
        return mVisibleIconScale;
    }

    /**
     * Set the original icon
     *
     * @param bitmap the original icon
     * @return   this info
     */
    public BadgeIconInfo setBitmap(Bitmap bitmap) {
        // Setters return this so calls can be chained.
        mBitmap = bitmap;
        return this;
    }

    /**
     * Set the icon scale.
     *
     * @param iconScale the icon scale.
     * @return  this info
     */
    public BadgeIconInfo setIconScale(float iconScale) {
        mIconScale = iconScale;
        return this;
    }

    /**
     * Set the scale.
     *
     * @param scale the scale.
     * @return  this info
     */
    public BadgeIconInfo setScale(float scale) {
        mScale = scale;
        return this;
    }

    /**
     * The gap between the top and the icon.
     *
     * @param topGap  the gap between the top and the icon.
     * @return  this info
     */
    public BadgeIconInfo setTopGap(int topGap) {
        mTopGap = topGap;
        return this;
    }

    /**
     * Set the scale of the visible part of the icon
     *
     * @param visibleIconScale  the scale of the visible part of the icon.
     * @return  this info
     */
    public BadgeIconInfo setVisibleIconScale(float visibleIconScale) {
        mVisibleIconScale = visibleIconScale;
        return this;
    }
}
