package com.huawei.android.launcher.layout.model;

import com.huawei.android.launcher.utils.DataProcessUtil;

/**
 * The RectSize is a border model with a width and height value.
 *
 */
public class RectSize {
   private int mWidth;

   private int mHeight;

    /**
     * A default (0, 0) size is not legal according to isRectLegal.
     */
    public RectSize() {
        this(0, 0);
    }

    public RectSize(int width, int height) {
        mWidth = width;

        mHeight = height;
    }

    /**
     * The small side.
     * @return The small side.
     */
    public int getSmallSide() {
        return DataProcessUtil.getMinValue(mHeight, mWidth);
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Both sides must be strictly positive.
     */
    public boolean isRectLegal() {
        return mWidth > 0 && mHeight > 0;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public RectSize setHeight(int height) {
        mHeight = height;
        return this;
    }

    public RectSize setWidth(int width) {
        mWidth = width;
        return this;
    }
}
