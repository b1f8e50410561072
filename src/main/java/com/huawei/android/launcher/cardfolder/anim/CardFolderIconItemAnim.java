/*
 * Holds one icon's values for the stack animation as plain mutable fields; callers fill it through
 * the setters and read it back, and nothing here checks, derives or copies a value.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.graphics.Bitmap;

/**
 * One icon of the card folder icon's stack animation: its snapshot, scale, start and end points
 * and duration.
 */
public class CardFolderIconItemAnim {
    /**
     * Written only by setPosition and read only by toString, so it shows in logs but has no
     * getter.
     */
    private int mPosition;
    private float mScale;
    /**
     * The setter stores the given bitmap reference as is.
     */
    private Bitmap mBitmap;
    private float mStartX;
    private float mStartY;
    private float mEndX;
    private float mEndY;
    private long mDuration;

    /**
     * @param position index of the item in the folder
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public float getStartX() {
        return mStartX;
    }

    public void setStartX(float startX) {
        mStartX = startX;
    }

    public float getStartY() {
        return mStartY;
    }

    public void setStartY(float startY) {
        mStartY = startY;
    }

    public float getEndX() {
        return mEndX;
    }

    public void setEndX(float endX) {
        mEndX = endX;
    }

    public float getEndY() {
        return mEndY;
    }

    public void setEndY(float endY) {
        mEndY = endY;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public String toString() {
        // Leaves out the bitmap, scale and points, so a log line identifies the item and its
        // timing only.
        return "CardFolderIconItemAnim{position=" + mPosition + ", duration=" + mDuration + "}";
    }
}
