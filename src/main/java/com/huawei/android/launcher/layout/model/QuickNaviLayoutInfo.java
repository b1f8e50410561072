package com.huawei.android.launcher.layout.model;

/**
 * Layout parameter of the quick navigation.
 * Responsible for the calculation results of the quick navigation.
 *
 */
public class QuickNaviLayoutInfo {
    /**
     * Stays 0 until set.
     */
    protected float mHeight;

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        this.mHeight = height;
    }
}
