/*
 * Stand-in for Huawei's transition library class com.huawei.hwtransition.model.ScrollProgress (not served
 * by any registry): where a page stands in a page scroll, as the page transitions read it. Progress is
 * the page's offset from the screen in pages (0 on screen, -1 / 1 one page away); the overscroll flags
 * mark a scroll beyond the first or the last page.
 */
package com.huawei.hwtransition.model;

public class ScrollProgress {
    private float mProgress;
    private boolean mIsOverScrollFirst;
    private boolean mIsOverScrollLast;
    // Only the library's HwTransition (missing) splits a page into several draws; here each page is
    // drawn once.
    private final int mDrawIndex = 0;
    private final int mDrawObjCount = 1;

    public void set(float progress, boolean isOverScrollFirst, boolean isOverScrollLast) {
        mProgress = progress;
        mIsOverScrollFirst = isOverScrollFirst;
        mIsOverScrollLast = isOverScrollLast;
    }

    public float getProgress() {
        return mProgress;
    }

    public boolean isOverScrollFirst() {
        return mIsOverScrollFirst;
    }

    public boolean isOverScrollLast() {
        return mIsOverScrollLast;
    }

    public int getDrawIndex() {
        return mDrawIndex;
    }

    public int getDrawObjCount() {
        return mDrawObjCount;
    }
}
