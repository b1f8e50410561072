/*
 * Holds temporary resize state for a widget: an auto-resize flag and a temporary span pair, where
 * -1 means no temporary span is set.
 */
package com.huawei.android.launcher;

/**
 * The widget's resize item info.
 */
public class PendingWidgetResizeInfo {
    private boolean mIsAutoResize = false;
    private int mTempSpanX = -1;
    private int mTempSpanY = -1;

    public PendingWidgetResizeInfo() {
        resetDefault();
    }

    public int getTempSpanX() {
        return mTempSpanX;
    }

    public int getTempSpanY() {
        return mTempSpanY;
    }

    public boolean isAutoResize() {
        return mIsAutoResize;
    }

    /**
     * Copies all three fields from another instance; a null argument resets them to the defaults.
     */
    public void setWidgetResizeInfo(PendingWidgetResizeInfo info) {
        if (info == null) {
            resetDefault();
        } else {
            this.mIsAutoResize = info.mIsAutoResize;
            this.mTempSpanX = info.mTempSpanX;
            this.mTempSpanY = info.mTempSpanY;
        }
    }

    public void setWidgetResizeInfo(boolean isAuto, int tempX, int tempY) {
        this.mIsAutoResize = isAuto;
        this.mTempSpanX = tempX;
        this.mTempSpanY = tempY;
    }

    /**
     * Final, so the constructor's call cannot reach an override in a subclass.
     */
    public final void resetDefault() {
        mIsAutoResize = false;
        mTempSpanX = -1;
        mTempSpanY = -1;
    }
}
