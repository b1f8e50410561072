/*
 * Holds the placement of one item in a folder preview: a horizontal and vertical translation, a
 * scale factor, and an optional drawable that is set separately after construction, all readable
 * and writable through getters and setters.
 */
package com.huawei.android.launcher.folder;

import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Folder Preview item's params
 *
 */
public class FolderPreviewItemParams {
    /**
     * each item's transinfo
     */
    private float mTransX;
    /**
     * Vertical translation; getTransY and setTransY read and write this field.
     */
    private float mTtransY;
    private float mScale;
    /**
     * Not set by the constructor, so getDrawable returns null until setDrawable is called.
     */
    private Drawable mDrawable;

    public FolderPreviewItemParams(float transX, float ttransY, float scale) {
        this.mTransX = transX;
        this.mTtransY = ttransY;
        this.mScale = scale;
    }

    @Override
    public String toString() {
        // Each float goes through %s and so prints in its plain String form, for example 0.5f
        // prints as 0.5.
        return String.format(Locale.ROOT,"transX:%s, transY:%s, scale:%s", mTransX, mTtransY, mScale);
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable mDrawable) {
        this.mDrawable = mDrawable;
    }

    public float getScale() {
        return mScale;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTtransY;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setTransX(float transX) {
        mTransX = transX;
    }

    public void setTransY(float transY) {
        mTtransY = transY;
    }
}
