/*
 * Draws a centred row of page dots with a wider dot for the current page, and maps hover positions
 * back to page indices. drawAllPoints recomputes the row's left edge from the view width on every
 * draw and places each dot with position. It draws the unselected dots first, the one under the
 * current page shifted by the animation fraction, then the selected dot on top. It also records
 * each dot's x in mNavDotsPositionMap, which onHoverEvent reads. Fewer than two pages hides the
 * navigation.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

/**
 * pc版本的应用Pageindicator.
 *
 */
public class PcBasePageIndicator extends PcBaseQuickNavigationView {
    /**
     * Left x of each page's dot, keyed by page index; rebuilt on every draw, so hovering before
     * the first draw finds it empty.
     */
    protected SparseIntArray mNavDotsPositionMap = new SparseIntArray();

    protected int mScreenCount;

    private float mStartPosY;

    /**
     * Row start cached by drawAllPoints so that getPointStartPos uses the same origin.
     */
    private int mStartPos;

    public PcBasePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (context == null) {
            return;
        }
        mStartPosY = context.getResources().getDimension(R.dimen.folder_indicator_page_dot_padding_top);
        if (mScreenCount <= 1) {
            setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        }
    }

    @Override
    protected int getDotsTop() {
        return (int) mStartPosY;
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
    protected float getPointStartPos(int currentScreen) {
        float pointStartPos = position(mStartPos, currentScreen);
        // Dots after the current one are shifted left by one unselected-dot width relative to
        // their drawn position.
        if (currentScreen > mCurrentScreen) {
            pointStartPos -= mUnSelectPointWidth;
        }
        return pointStartPos;
    }

    @Override
    protected void drawAllPoints(Canvas canvas) {
        mNavDotsPositionMap.clear();

        // With 4 pages, unselected width 10, spacing 5 and selected width 30, the row is 3*15+30 =
        // 75 wide, so in a 375-pixel view it starts at (375-75)>>1 = 150.
        mStartPos = startPosition();
        float currentPointStartPos = 0.0f;
        for (int currentScreen = 0; currentScreen < mScreenCount; currentScreen++) {
            float pointStartPos = position(mStartPos, currentScreen);
            // The current page's slot gets an unselected dot that slides with
            // mAnimCurrentFraction, offset by an extra dot width when moving right; the selected
            // dot is drawn over it after the loop.
            if (currentScreen == mCurrentScreen) {
                currentPointStartPos = pointStartPos;
                if (!mIsToRight) {
                    drawUnselectedPoint(canvas, pointStartPos + mSmallPointDiff * mAnimCurrentFraction, mStartPosY);
                } else {
                    drawUnselectedPoint(canvas,
                            pointStartPos + mUnSelectPointWidth + mSmallPointDiff * mAnimCurrentFraction, mStartPosY);
                }
            } else {
                drawUnselectedPoint(canvas, pointStartPos, mStartPosY);
            }
            mNavDotsPositionMap.put(currentScreen, (int) pointStartPos);
        }
        drawCurrentPoint(canvas, currentPointStartPos, mStartPosY);
    }

    private int startPosition() {
        final int width =
                (mScreenCount - 1) * (mUnSelectPointWidth + mSpaceWidth) + mSelectPointWidth;
        // The shift by one halves the leftover space to centre the row.
        return (getWidth() - width) >> 1;
    }

    private int position(int first, int index) {
        int pos = first + index * (mSpaceWidth + mUnSelectPointWidth);
        // Dots past the current page are pushed right by the extra width of the selected dot: with
        // first 150 and current 1, indices 0 to 3 land at 150, 165, 200 and 215.
        if (index > mCurrentScreen) {
            pos += mSelectPointWidth - mUnSelectPointWidth;
        }
        return pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn("PcBasePageIndicator ", "onTouchEvent input param is null.");
            return false;
        }
        // The base class still sees the touch, but returning false leaves the event unconsumed.
        super.onTouchEvent(event);

        return false;
    }

    /**
     * 设置屏幕数量.
     *
     * @param screenCount 页数
     */
    public void setScreenCount(int screenCount) {
        mScreenCount = screenCount;
    }

    @Override
    public boolean isFolderNavigation() {
        return true;
    }

    @Override
    protected boolean isScrollingEdgePage(float x) {
        // On the last page any positive x counts as the edge; all other cases defer to the base
        // class.
        if (mCurrentScreen == mScreenCount - 1 && Float.compare(x, 0.0f) > 0) {
            return true;
        }
        return super.isScrollingEdgePage(x);
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        if (ev == null) {
            Logger.warn("PcBasePageIndicator ", "onHoverEvent input param is null.");
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            // The hovered page is looked up from the dot positions recorded during the last draw.
            mCurrHoveredScreen = calculateScreenIndex(ev, mNavDotsPositionMap);
        }
        return super.onHoverEvent(ev);
    }
}
