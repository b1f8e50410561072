/*
 * Draws the workspace page-indicator dots for a two-panel device, where one capsule spans the pair
 * of screens that are visible together. Most overrides defer to the base navigation view unless
 * FoldDeviceManager reports two panels. resourceResolution loads the two-panel colors and sizes,
 * and changeBitmapAccordingTextColor picks the light or dark set. drawPoints then sorts each
 * screen index into a dot type and routes it to the sliding and fading helpers.
 * calculateAnimPointPos and calculateDirectlyAnimPoints compute the capsule's start and target
 * edges, which drawCapsulePoint interpolates from the bezier animators; recordPos publishes each
 * dot's x offset to the device profile.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;

public class TwoPanelNavigationView extends BaseQuickNavigationView {
    /**
     * Width of the capsule covering the current pair of screens; every right edge computed here is
     * the left edge plus this value.
     */
    private float mTwoPanelWidth;

    private int mCapsuleColor;

    /**
     * Distance the capsule's edges move when the view advances by one pair of screens.
     */
    private float mScrollWidth;

    /**
     * Vertical origin for the dots, recomputed on every two-panel drawPoints call.
     */
    private float mStartPosY;

    private float mCapsuleRaius;

    /**
     * Current screen from the last drawPoints call, read later by drawOtherScreen to place each
     * dot relative to it.
     */
    private int mCurScreen;

    private int mColorCapsuleLight;

    private int mColorSelectDark;

    private int mColorCapsuleDark;

    public TwoPanelNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void resourceResolution(Context context) {
        super.resourceResolution(context);
        // Outside two-panel mode nothing here is loaded, so the capsule colors and sizes declared
        // in this class keep their default of zero.
        if (FoldDeviceManager.isTwoPanels()) {
            Resources res = context.getResources();
            mColorCapsuleLight = res.getColor(R.color.twopanel_navigation_deskspot_cupsule, context.getTheme());
            mColorSelectLight = res.getColor(R.color.twopanel_navigation_deskspot_current, context.getTheme());
            mColorCapsuleDark = res.getColor(R.color.twopanel_navigation_blackspot_cupsule, context.getTheme());
            mColorSelectDark = res.getColor(R.color.twopanel_navigation_blackspot_current, context.getTheme());
            mColorNormalLight = res.getColor(R.color.twopanel_navigation_deskspot_normal, context.getTheme());
            mColorNormalDark = res.getColor(R.color.twopanel_navigation_blackspot_normal, context.getTheme());
            mTwoPanelWidth = getResources().getDimension(R.dimen.twopanel_navigation_select_point_width);
            mScrollWidth = getResources().getDimension(R.dimen.select_point_move_width);
            mCapsuleRaius = getResources().getDimension(R.dimen.capsule_raius);
            mSelectPointWidth = 0;
        }
    }

    @Override
    protected void changeBitmapAccordingTextColor() {
        if (!FoldDeviceManager.isTwoPanels()) {
            super.changeBitmapAccordingTextColor();
            return;
        }

        // Black wallpaper text selects the dark bitmaps and the dark color set; any other text
        // color selects the light set.
        if (WallpaperResolver.isTextBlack()) {
            mReadScreenPoint = mReadScreenBlackBitmap;
            mAddPoint = mAddBlackBitmap;
            mCurrentPointColor = mColorSelectDark;
            mNormalPointColor = mColorNormalDark;
            mCapsuleColor = mColorCapsuleDark;
        } else {
            mReadScreenPoint = mReadScreenWhiteBitmap;
            mAddPoint = mAddWhiteBitmap;
            mCurrentPointColor = mColorSelectLight;
            mNormalPointColor = mColorNormalLight;
            mCapsuleColor = mColorCapsuleLight;
        }
    }

    @Override
    protected void drawPoints(Canvas canvas, boolean directly, int currentScreen, int screenCount) {
        if (!FoldDeviceManager.isTwoPanels()) {
            super.drawPoints(canvas, directly, currentScreen, screenCount);
            return;
        }

        // Landscape draws from the top edge, while portrait starts at half the view height.
        mStartPosY = mLauncher.isLand() ? 0 : mHeight * 0.5f;
        Bitmap bitmap;
        // point type: 0 read-screen point, 1 add point, 2 current panel, 3 other screens
        int pointType;
        mCurScreen = currentScreen;
        // A direct jump leaves out the first two and last two indices; for example, screenCount 8
        // draws only indices 2 to 5.
        int start = directly ? 2 : 0;
        int end = directly ? screenCount - 2 : screenCount;
        int hiboardPos = getHiboardPointPos(screenCount);
        // Stays at one panel when the launcher has no workspace yet.
        int panelCount = 1;
        float lastLeft = 0;
        float lastTop = 0;
        if (mLauncher.getWorkspace() != null) {
            panelCount = mLauncher.getWorkspace().getPanelCount();
        }
        for (int i = start; i < end; i++) {
            // The checks run in priority order, so the read-screen point wins over an add point,
            // which wins over the current pair.
            if ((mWorkspace.isMovingOutHiboard() || isNeedShowHiboard()) && i == hiboardPos) {
                bitmap = mReadScreenPoint;
                pointType = 0;
            } else if (mWorkspace.isScreenAdded() && (i < panelCount || i > screenCount - 1 - panelCount)
                && !WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                pointType = 1;
                bitmap = mAddPoint;
            } else if (i == mCurScreen || i == mCurScreen + 1) {
                pointType = 2;
                bitmap = null;
            } else {
                pointType = 3;
                bitmap = null;
            }
            float left = getStartPosX(directly, i);
            float top = calculateTop(mStartPosY, bitmap);
            // Only the left screen of the pair is drawn here, and its position is kept for the
            // final point; every other index, including the right screen, goes through
            // drawOtherScreen.
            if (i == mCurScreen) {
                drawCurrentLeft(canvas, pointType, left, top, bitmap);
                lastLeft = left;
                lastTop = top;
            } else {
                drawOtherScreen(canvas, left, i, bitmap, pointType);
            }
        }

        // Draws a type 4 point at the saved position of the current screen; if no drawn index
        // matched mCurScreen, it lands at (0, 0).
        drawPoint(canvas, 4, lastLeft, lastTop, null);
    }

    /**
     * The right screen of the pair slides in with the animation. Plain type 3 dots of the pair
     * being left behind fade through drawLastPoint: indices two and one before the current screen
     * when moving right, or two and three after it when moving left.
     */
    private void drawOtherScreen(Canvas canvas, float left, int index, Bitmap bitmap, int pointType) {
        float top = calculateTop(mStartPosY, bitmap);
        if (index == mCurScreen + 1) {
            drawCurrentRight(canvas, pointType, left, top, bitmap);
        } else if (mIsToRight && index == mCurScreen - 1 && pointType == 3) {
            drawLastCurrentRight(canvas, left, top);
        } else if (mIsToRight && index == mCurScreen - 2 && pointType == 3) {
            drawLastCurrentLeft(canvas, left, top);
        } else if (!mIsToRight && index == mCurScreen + 2 && pointType == 3) {
            drawLastCurrentLeft(canvas, left, top);
        } else if (!mIsToRight && index == mCurScreen + 3 && pointType == 3) {
            drawLastCurrentRight(canvas, left, top);
        } else {
            drawOthers(canvas, pointType, left, top, bitmap);
        }
    }

    private void drawLastCurrentLeft(Canvas canvas, float left, float top) {
        // x equals left + mMovewidth * (1 - fraction), so the dot slides from a full mMovewidth to
        // the right back to left; with mMovewidth 10 and fraction 0.25 it sits at left + 7.5.
        drawLastPoint(canvas, left + mMovewidth - mMovewidth * mAnimCurrentFraction, top);
    }

    private void drawLastCurrentRight(Canvas canvas, float left, float top) {
        // The mirror of drawLastCurrentLeft: the dot starts mMovewidth to the left and reaches
        // left as the fraction reaches 1.
        drawLastPoint(canvas, left - mMovewidth + mMovewidth * mAnimCurrentFraction, top);
    }

    private void drawCurrentRight(Canvas canvas, int pointType, float left, float top, Bitmap bitmap) {
        // Uses the same rightward offset as drawLastCurrentLeft, but keeps the caller's point type
        // and bitmap.
        drawPoint(canvas, pointType, left + mMovewidth - mMovewidth * mAnimCurrentFraction, top, bitmap);
    }

    private void drawCurrentLeft(Canvas canvas, int pointType, float left, float top, Bitmap bitmap) {
        // Uses the same leftward offset as drawLastCurrentRight for the left screen of the current
        // pair.
        drawPoint(canvas, pointType, left - mMovewidth + mMovewidth * mAnimCurrentFraction, top, bitmap);
    }

    @Override
    protected void drawCapsulePoint(Canvas canvas, float currentSelectLeft, float currentSelectRight) {
        if (canvas == null) {
            Logger.err("TwoPanleNavigationView ", "drawCapsulePoint canvas is null");
            return;
        }

        float currentSelectLeftVal;
        float currentSelectRightVal;
        // In the first phase the slow animator drives the trailing edge and the quick one the
        // leading edge, so the capsule stretches toward the target. The slow value is kept in
        // mCurrentSpringStartPos for the second phase.
        if (mIsForePartAnimating && mSlowBezierAnim.getAnimatedValue() != null
                && mQuickBezierAnim.getAnimatedValue() != null) {
            float slowfloatChangeCapsule = ((Float)mSlowBezierAnim.getAnimatedValue());
            float quickfloatChangeCapsule = ((Float)mQuickBezierAnim.getAnimatedValue());
            mCurrentSpringStartPos = slowfloatChangeCapsule;
            currentSelectLeftVal = mIsToRight ? slowfloatChangeCapsule : quickfloatChangeCapsule;
            currentSelectRightVal = mIsToRight ? quickfloatChangeCapsule : slowfloatChangeCapsule;
        } else if (mIsLaterPartAnimating && mSlowBezierAnim.getAnimatedValue() != null
                && mQuickBezierAnim.getAnimatedValue() != null) {
            float quickfloatChangeCapsule = ((Float)mQuickBezierAnim.getAnimatedValue());
            float slowfloatChangeCapsule = ((Float) mSlowBezierAnim.getAnimatedValue());
            // In the second phase one edge stays at the stored spring position; the slow value
            // moves the other edge when returning to the current screen, and the quick value moves
            // it otherwise.
            if (mIsBackToCurrent) {
                currentSelectLeftVal = mIsToRight ? slowfloatChangeCapsule : mCurrentSpringStartPos;
                currentSelectRightVal = mIsToRight ? mCurrentSpringStartPos : slowfloatChangeCapsule;
            } else {
                currentSelectLeftVal = mIsToRight ? mCurrentSpringStartPos : quickfloatChangeCapsule;
                currentSelectRightVal = mIsToRight ? quickfloatChangeCapsule : mCurrentSpringStartPos;
            }
        } else {
            // With no animation running, the capsule sits at the given left edge minus the x
            // offset and has the fixed two-panel width.
            currentSelectLeftVal = currentSelectLeft - getResources().getDimension(R.dimen.pointx_offset);
            currentSelectRightVal = currentSelectLeftVal + mTwoPanelWidth;
        }

        mPointPaint.setColor(mCapsuleColor);
        float left = currentSelectLeftVal;
        // The vertical position comes from the currentSelectRight argument minus the y offset, and
        // the height is a fixed dimension.
        float top = currentSelectRight - getResources().getDimension(R.dimen.pointy_offset);
        float right = currentSelectRightVal;
        float bottom = top + getResources().getDimension(R.dimen.twopanel_navigation_select_point_height);
        canvas.drawRoundRect(left, top, right, bottom, mCapsuleRaius, mCapsuleRaius, mPointPaint);
    }

    @Override
    protected void calculateAnimPointPos(boolean isNext) {
        if (!FoldDeviceManager.isTwoPanels()) {
            super.calculateAnimPointPos(isNext);
            return;
        }
        int curScreen = getCurrentScreen(true);
        int screenCount = getScreenCount();
        mCurrentSelectLeft = getPointStartPos(curScreen) - getResources().getDimension(R.dimen.pointx_offset);
        mCurrentSelectRight = mCurrentSelectLeft + mTwoPanelWidth;
        // The capsule moves by one pair, so its target is two screens away; if that screen is out
        // of range the target equals the start. For example, with 6 screens, screen 4 moving next
        // targets 6, which is out of range, so the capsule stays put.
        int nextScreen = !isNext ? curScreen - 2 : curScreen + 2;
        if (nextScreen >= 0 && nextScreen < screenCount) {
            mNextSelectLeft = !isNext ? mCurrentSelectLeft - mScrollWidth : mCurrentSelectLeft + mScrollWidth;
            mNextSelectRight = !isNext ? mCurrentSelectRight - mScrollWidth : mCurrentSelectRight + mScrollWidth;
        } else {
            mNextSelectLeft = mCurrentSelectLeft;
            mNextSelectRight = mCurrentSelectRight;
        }
    }

    @Override
    protected void calculateDirectlyAnimPoints(int nextScreen) {
        if (!FoldDeviceManager.isTwoPanels()) {
            super.calculateDirectlyAnimPoints(nextScreen);
            return;
        }

        // Unlike calculateAnimPointPos, there is no range check here: the target is always one
        // scroll width away in the direction of nextScreen.
        mIsToRight = nextScreen > mCurrentScreen;
        int curScreen = mCurrentScreen;
        // When isCountHiboardPoint is true, the index shifts by one so the capsule starts at the
        // dot after that extra point.
        if (isCountHiboardPoint()) {
            ++curScreen;
        }

        mCurrentSelectLeft = getPointStartPos(curScreen) - getResources().getDimension(R.dimen.pointx_offset);
        mCurrentSelectRight = mCurrentSelectLeft + mTwoPanelWidth;
        mNextSelectLeft = mIsToRight ? mCurrentSelectLeft + mScrollWidth : mCurrentSelectLeft - mScrollWidth;
        mNextSelectRight = mIsToRight ? mCurrentSelectRight + mScrollWidth : mCurrentSelectRight - mScrollWidth;
    }

    @Override
    protected int getCurrentScreen(boolean isDirectly) {
        if (!FoldDeviceManager.isTwoPanels()) {
            return super.getCurrentScreen(isDirectly);
        }
        if (mWorkspace == null) {
            return mCurrentScreen;
        }

        // Returns the leftmost page visible with mCurrentScreen, plus one while moving out of
        // hiboard unless shouldHiboardRightEdge holds. For example, mCurrentScreen 3 with leftmost
        // page 2 gives 2, or 3 in the hiboard case. isDirectly plays no part in this path.
        int minScreen = mCurrentScreen;
        if (mWorkspace.isMovingOutHiboard() && !shouldHiboardRightEdge()) {
            minScreen = (mCurrentScreen + 1);
        }
        int mscreen = mWorkspace.getLeftmostVisiblePageForIndex(mCurrentScreen);
        if (mWorkspace.isMovingOutHiboard() && !shouldHiboardRightEdge()) {
            minScreen = mscreen != mCurrentScreen ? (mscreen + 1) : minScreen;
        } else {
            minScreen = mscreen != mCurrentScreen ? mscreen : minScreen;
        }
        return minScreen;
    }

    @Override
    protected boolean isScrollingEdgePage(float nextPageOffset) {
        if (!FoldDeviceManager.isTwoPanels()) {
            return super.isScrollingEdgePage(nextPageOffset);
        }

        // A swipe counts as an edge swipe when it goes left from screen 0, or right from either of
        // the last two children, since those two share the final pair.
        if (mCurrentScreen == 0 && Float.compare(nextPageOffset, 0) < 0) {
            return true;
        } else if (mWorkspace == null) {
            return false;
        } else {
            return (mCurrentScreen == mWorkspace.getChildCount() - 1 || mCurrentScreen == mWorkspace.getChildCount() - 2)
                    && Float.compare(nextPageOffset, 0) > 0;
        }
    }

    @Override
    protected int calculatePos(int capacity, boolean needHiboard) {
        if (!FoldDeviceManager.isTwoPanels()) {
            return super.calculatePos(capacity, needHiboard);
        }

        // Centers the row; for example, width 1000, capacity 5, spacing 40 and dot width 20 give a
        // row of 180 and a start of 410.
        int space = getSpaceWidth(capacity, needHiboard);
        int spaceWidth = (capacity - 1) * space + mUnSelectPointWidth;
        return (getViewWidthByOrientation() - spaceWidth) / 2;
    }

    @Override
    protected void recordPos(int capacity, int startPos, int hiboardFlag) {
        if (!FoldDeviceManager.isTwoPanels()) {
            super.recordPos(capacity, startPos, hiboardFlag);
            return;
        }

        // Dots before the current screen are spaced evenly from startPos. From the current screen
        // on, each offset builds on the previous one: the selected spacing before the pair, twice
        // the dot width for its right screen, the selected spacing again after it, and then the
        // regular mSpaceWidth.
        int offset = 0;
        int currentScreen = getCurrentScreen(true);
        for (int i = 0; i < capacity; i++) {
            if (i == currentScreen) {
                // The current dot builds on the previous offset unless it is screen 0 outside the
                // hiboard move, where it restarts from startPos plus the unselected move width.
                if ((mWorkspace.isMovingOutHiboard() && !shouldHiboardRightEdge()) || (currentScreen != 0)) {
                    offset += getResources().getDimensionPixelSize(R.dimen.select_point_space_width) + mUnSelectPointWidth;
                } else {
                    offset = startPos + getResources().getDimensionPixelSize(R.dimen.un_select_point_move_width);
                }
            } else if (i == currentScreen + 1) {
                offset += mUnSelectPointWidth * 2;
            } else if (i == currentScreen + 2) {
                offset += getResources().getDimensionPixelSize(R.dimen.select_point_space_width) + mUnSelectPointWidth;
            } else if (i > currentScreen + 2) {
                offset += mUnSelectPointWidth + mSpaceWidth;
            } else {
                offset = mUnSelectPointWidth * i + startPos + mSpaceWidth * i;
            }
            mEquidistantPointPosMap.put(i, offset);
        }
        // The filled map is handed to the device profile, so other code reads the same positions.
        mLauncher.getDeviceProfile().setEquidistantPointPosMap(mEquidistantPointPosMap);
    }

    private void drawLastPoint(Canvas canvas, float left, float top) {
        if (canvas == null) {
            Logger.err("TwoPanleNavigationView ", "drawLastPoint canvas is null");
            return;
        }

        mPointPaint.setColor(mNormalPointColor);
        // Alpha fades from opaque at fraction 0 down to the color's own alpha at fraction 1; for
        // example, alpha 102 at fraction 0.5 gives 178. It applies only while moving with a
        // non-negative fraction.
        if (mAnimCurrentFraction >= 0 && mMovewidth != 0) {
            mPointPaint.setAlpha((int) (Color.alpha(mNormalPointColor) * mAnimCurrentFraction + (1
                            - mAnimCurrentFraction) * 255.0f));
        }
        // The point is a circle whose bounding box starts at (left, top).
        canvas.drawCircle(left + mRaius, top + mRaius, mRaius, mPointPaint);
    }

    @Override
    protected void drawCurrentPoint(Canvas canvas, float left, float top) {
        if (!FoldDeviceManager.isTwoPanels()) {
            super.drawCurrentPoint(canvas, left, top);
            return;
        }

        if (canvas == null) {
            Logger.err("TwoPanleNavigationView ", "drawCurrentPoint canvas is null");
            return;
        }

        mPointPaint.setColor(mCurrentPointColor);
        // Starts at half opacity (127.5) instead of opaque; a fully opaque current color at
        // fraction 0.5 gives an alpha of 191.
        if (mAnimCurrentFraction >= 0 && mMovewidth != 0) {
            mPointPaint.setAlpha((int) (Color.alpha(mCurrentPointColor) * mAnimCurrentFraction + (1
                    - mAnimCurrentFraction) * 127.5f));
        }
        canvas.drawCircle(left + mRaius, top + mRaius, mRaius, mPointPaint);
    }
}
