package com.huawei.android.launcher.ability.blurability;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;

/**
 * Blur bitmap and BitmapShader
 *
 */
public class BlurBitmapAndShader {
    /**
     * Holds two independent bitmap and shader pairs, one normal and one for edit mode.
     * BlurBackground.refreshBlurBackground sets each pair together, choosing it by key.
     */
    private Bitmap mBlur;
    private BitmapShader mBlurShader;
    private Bitmap mEditBlur;
    private BitmapShader mEditShader;

    /**
     * getter
     *
     * @return blur bitmap
     */
    public Bitmap getBlur() {
        return mBlur;
    }

    /**
     * getter
     *
     * @return BitmapShader for background
     */
    public BitmapShader getBlurShader() {
        return mBlurShader;
    }

    /**
     * getter
     *
     * @return blur bitmap when edit mode
     */
    public Bitmap getEditBlur() {
        return mEditBlur;
    }

    /**
     * getter
     *
     * @return BitmapShader when edit mode
     */
    public BitmapShader getEditShader() {
        return mEditShader;
    }

    /**
     * free resource
     */
    public void release() {
        // Only drops the references; the bitmaps are not recycled here.
        mBlur = null;
        mBlurShader = null;
        mEditBlur = null;
        mEditShader = null;
    }

    /**
     * setter
     *
     * @param mBlur set blur bitmap
     */
    public void setBlur(Bitmap mBlur) {
        this.mBlur = mBlur;
    }

    /**
     * setter
     *
     * @param mBlurShader set BitmapShader for background
     */
    public void setBlurShader(BitmapShader mBlurShader) {
        this.mBlurShader = mBlurShader;
    }

    /**
     * setter
     *
     * @param mEditBlur set blur bitmap when edit mode
     */
    public void setEditBlur(Bitmap mEditBlur) {
        this.mEditBlur = mEditBlur;
    }

    /**
     * setter
     *
     * @param mEditShader set BitmapShader when edit mode
     */
    public void setEditShader(BitmapShader mEditShader) {
        this.mEditShader = mEditShader;
    }
}
