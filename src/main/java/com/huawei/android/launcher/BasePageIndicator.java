package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The page dots of an open folder: one dot a page, the current one drawn as the wider pill, hidden
 * while the folder has a single page. The folder's pages, not the workspace, give the count.
 */
public class BasePageIndicator extends BaseQuickNavigationView {
    private int mScreenCount;

    public BasePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenCount(int screenCount) {
        mScreenCount = screenCount;
    }

    @Override
    protected int getScreenCount() {
        return mScreenCount;
    }

    @Override
    public void setCurrentScreen(int currentScreen) {
        super.setCurrentScreen(currentScreen);
        mCurrentScreen = currentScreen;
    }

    @Override
    protected boolean shouldHideNavigation() {
        return mScreenCount <= 1;
    }

    @Override
    protected void drawAllPoints(Canvas canvas) {
        int rowWidth = (mScreenCount - 1) * (mUnSelectPointWidth + mSpaceWidth) + mSelectPointWidth;
        int startPos = (getWidth() - rowWidth) >> 1;
        float top = (getMeasuredHeight() - mUnSelectPointWidth) / 2.0f;
        float currentPos = startPos;
        for (int screen = 0; screen < mScreenCount; screen++) {
            float pos = startPos + screen * (mSpaceWidth + mUnSelectPointWidth);
            if (screen > mCurrentScreen) {
                // Dots after the current one make room for the wider current pill.
                pos += mSelectPointWidth - mUnSelectPointWidth;
            }
            if (screen == mCurrentScreen) {
                currentPos = pos;
                float shift = mIsToRight ? mUnSelectPointWidth : 0;
                drawUnselectedPoint(canvas, pos + shift + mSmallPointDiff * mAnimCurrentFraction, top);
            } else {
                drawUnselectedPoint(canvas, pos, top);
            }
        }
        drawCurrentPoint(canvas, currentPos, top);
    }
}
