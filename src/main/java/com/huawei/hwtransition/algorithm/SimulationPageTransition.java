/*
 * Animates page scrolling as a page curl. The page being turned is cut into vertical strips, and
 * each strip is mapped by a four-point matrix onto a trapezoid taken from a bent vertex grid,
 * while the pages beside it fade and tilt. transform picks the dual-screen or single-page path
 * from the fold state, then routes each drawn object by its draw count and draw index to the curl
 * or to the left or right fade. The curl path calls prepare to refresh the shared vertex grids,
 * cached progress and smoothing filter, then reads one strip's trapezoid from them. getBreakTimes
 * and getDrawingOrder tell the caller how many strips to split each object into and in what order
 * to draw them.
 */
package com.huawei.hwtransition.algorithm;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.hwtransition.model.ScrollProgress;

/**
 * SimulationPageTransition
 *
 */
public class SimulationPageTransition extends BaseTransition {
    /**
     * <br>10 度对应的弧度</br>
     */
    private static final float ROTATE_DEGREE = 0.17453292F;

    /**
     * <br>曲线系数</br>
     */
    private static final float CURVE_VALUE = 4F;

    /**
     * <br>曲线中心偏移</br>
     */
    private static final float CURVE_DELTA = -0.5F;

    /**
     * <br>木片属性：10</br>
     */
    private static final int WIDTH = 10;

    /**
     * <br>木片属性：1</br>
     */
    private static final int HEIGHT = 1;

    /**
     * <br>矩形四个顶点坐标数组长度：8</br>
     */
    private static final int RECT_POSITION_ARRAY_LENGTH = 8;

    /**
     * <br>rotate 时间插值器</br>
     */
    private static final Interpolator ROTATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * <br>progress边界插值器</br>
     */
    private static final float FADE_IN_BEGIN = 2.0f / 8.0f;

    /**
     * <br>progress边界插值器</br>
     */
    private static final float FADE_IN_END = 6.0f / 8.0f;

    /**
     * <br>progress边界插值器</br>
     */
    private static final float ALPHA_BEGIN = 2.0f / 9.0f;

    /**
     * <br>progress边界插值器</br>
     */
    private static final float ALPHA_END = 7.0f / 9.0f;

    /**
     * <br>curve 拐点位置</br>
     */
    private static final float MAX_CURVE_VALUE_BEGIN = 3.0f / 8.0f;

    /**
     * <br>curve 拐点位置</br>
     */
    private static final float MAX_CURVE_VALUE_END = 1.0f / 2.0f;

    /**
     * <br>curve 拐点最大值</br>
     */
    private static final float MAX_CURVE_VALUE = 1.0f / 4.0f;

    /**
     * <br>Y 方向最大形变比例</br>
     */
    private static final float MAX_DELTA_VALUE_IN_Y = 0.16F;

    /**
     * <br>柔顺滤波器</br>
     */
    private static class Kalman {
        private static final float Q_VALUE = 0.00001f;
        private static final float R_VALUE = -0.5F;
        private static final int DEFAULT_PDELTA = 4;
        private static final int DEFAULT_DELTA = 3;
        /**
         * mPdelt stays 4 for the filter's lifetime, while mDelt is rewritten on each filter call
         * and is not touched by setState.
         */
        private float mPdelt = DEFAULT_PDELTA;
        private float mDelt = DEFAULT_DELTA;
        private float mGauss;
        private float mKalmanGain;
        private float mPredict;
        private float mCurrent;
        private float mEstimate;

        /**
         * Moves the previous estimate part of the way toward input, with a gain derived from the
         * spreads mPdelt and mDelt. On the first call gauss is about 5 and the gain is sqrt(25/41)
         * - 0.5, about 0.28. An input of 0.25 from an estimate of 0 therefore yields about 0.07,
         * which damps sudden jumps in the curl depth.
         */
        float filter(float input) {
            mPredict = mEstimate;
            mCurrent = input;

            mGauss = (float) (Math.sqrt(mPdelt * mPdelt + mDelt * mDelt) + Q_VALUE);
            mKalmanGain = (float) (Math.sqrt((mGauss * mGauss) / ((mGauss * mGauss) + (mPdelt * mPdelt))) + R_VALUE);

            mEstimate = mKalmanGain * (mCurrent - mPredict) + mPredict;

            mDelt = (float) Math.sqrt((1 - mKalmanGain) * mGauss * mGauss);

            return mEstimate;
        }

        /**
         * Sets the estimate the next filter call starts from; transform sets it to 0 whenever the
         * page is at rest, so the next turn starts from a flat page.
         */
        void setState(float state) {
            mEstimate = state;
        }
    }

    /**
     * <br>draw 绘制方式</br>
     */
    private static final int SINGLE_PAGE_DRAW_OBJ_COUNT = 2;

    /**
     * <br>draw 绘制方式</br>
     */
    private static final int DUAL_SCREEN_PAGE_TWO = 2;

    /**
     * <br>绘制次序</br>
     */
    private static final int DRAW_INDEX_FIRST = 0;

    /**
     * <br>绘制次序</br>
     */
    private static final int DRAW_INDEX_SECOND = 1;

    /**
     * <br>绘制次序</br>
     */
    private static final int DRAW_INDEX_THIRD = 2;

    /**
     * <br>绘制次序</br>
     */
    private static final int DRAW_INDEX_FOURTH = 3;

    /**
     * 速度调整
     */
    private static final float SPEED_UP_PROGRESS_IN = 0.7F;

    /**
     * 速度调整
     */
    private static final float SPEED_UP_PROGRESS_OUT = 0.66F;

    /**
     * Undeformed grid of (WIDTH + 1) x (HEIGHT + 1) points stored as x,y pairs. Points 0..WIDTH
     * are the top row at y 0, and points WIDTH + 1..2 * WIDTH + 1 are the bottom row at y equal to
     * the page height.
     */
    private int[] mOriginVerts;

    /**
     * Curled grid for the right-hand page; same layout as mOriginVerts and rewritten by
     * calculateWithProgress.
     */
    private int[] mRightVerts;

    /**
     * Curled grid for the left-hand page, built from the same column values read in reverse order
     * and shifted right by one page width.
     */
    private int[] mLeftVerts;

    /**
     * Horizontal position of each grid column, as a fraction of the page width, for the current
     * progress.
     */
    private float[] mCalculatedArray;

    /**
     * Corner buffers reused on each call: the source rectangle and the target quad, both as
     * top-left, top-right, bottom-right, bottom-left x,y pairs for setPolyToPoly.
     */
    private float[] mSrcRect;

    private float[] mDstRect;

    /**
     * Page size from the last grid build. The -1 set in init can never match a real size, so the
     * first initVerts call always builds the grid.
     */
    private int mPageWidth;

    private int mPageHeight;

    /**
     * Page offset.
     */
    private int mPageLeft;

    /**
     * PageTop
     */
    private int mPageTop;

    /**
     * <br>progress</br>
     */
    private float mCurProgress;

    /**
     * <br>延迟器</br>
     */
    private Kalman mKalman;

    public SimulationPageTransition() {
        mAnimationType = "2D";
        setUseBg(true);
        mIsAlphaMode = false;
        // The strip count equals the grid column count; fillArrayWithTrapezoid uses mBreakTimes +
        // 1 as the grid's row stride and relies on this.
        mBreakTimes = WIDTH;
        mTransformationInfo.setBackgroundDirty(true);
        init();
    }

    private void init() {
        mOriginVerts = new int[(WIDTH + 1) * (HEIGHT + 1) * 2];

        mRightVerts = new int[(WIDTH + 1) * (HEIGHT + 1) * 2];

        mLeftVerts = new int[(WIDTH + 1) * (HEIGHT + 1) * 2];

        mCalculatedArray = new float[WIDTH + 1];

        mIsRight2Left = false;

        mSrcRect = new float[RECT_POSITION_ARRAY_LENGTH];
        mDstRect = new float[RECT_POSITION_ARRAY_LENGTH];

        mPageHeight = -1;
        mPageLeft = -1;
        mPageTop = -1;
        mPageWidth = -1;

        mCurProgress = -1.0f;
        mKalman = new Kalman();
    }

    /**
     * Slows the curl on the single-page path by scaling progress: 0.5 becomes 0.33 going right to
     * left and 0.35 going left to right. The clamps keep the result at most 1 or at least 0
     * respectively.
     */
    private float speedUpProgress(float progress) {
        // 预处理progress
        // right2Left: y = 0.66x
        // left2right: y = 0.7x
        if (mIsRight2Left) {
            return Math.min(progress * SPEED_UP_PROGRESS_OUT, 1.0f);
        } else {
            return Math.max(progress * SPEED_UP_PROGRESS_IN, 0.0f);
        }
    }

    /**
     * Curls one strip of a centre page. Returns false when the strip is out of range, outside its
     * progress window or folded flat; otherwise sets the bounds to the strip and a matrix mapping
     * it onto its trapezoid.
     */
    private boolean transformCenterPages(ScrollProgress scrollProgress, boolean isRight, int part, View view, boolean isSpeedUp) {
        // The matrix is cleared first, so a strip that returns false carries no mapping from an
        // earlier call.
        mTransformationInfo.getMatrix().reset();
        mTransformationInfo.setIsMatrixInformational(false);
        if (!isPartInRange(part)) {
            return false;
        }

        float progress = scrollProgress.getProgress();
        // Negative progress is shifted up by one, e.g. -0.3 becomes 0.7, so the windows below only
        // deal with positive values.
        if (progress < 0) {
            progress += 1;
        }

        if (isSpeedUp) {
            progress = speedUpProgress(progress);
        }

        Rect rect;
        // The other page's windows are mirrored: (0.25, 1] going right to left and [0, 0.75) going
        // left to right. Outside its window a strip is not curled.
        if (isRight) {
            // right2Left 0 ~ 0.75; left2Right 0.25 ~ 1.0
            if ((mIsRight2Left ? (progress >= 0 && progress < FADE_IN_END) : (progress > FADE_IN_BEGIN && progress <= 1.0f))) {
                rect = getViewDrawRect(view);
                // prepare must run before the trapezoid is read, because it sets mPageLeft and
                // mPageTop. It recomputes the grids only when progress differs from the cached
                // one, so all strips of a frame share one calculation and one filter step.
                prepare(rect, progress, Float.compare(progress, mCurProgress) != 0);
                // A right-hand page reads mRightVerts when turning right to left and mLeftVerts
                // otherwise; the left-hand branch below swaps them.
                fillArrayWithTrapezoid(part, mIsRight2Left ? mRightVerts : mLeftVerts, mDstRect);
                if (!isPartVisible(mDstRect, isSpeedUp)) {
                    return false;
                }
            } else {
                return false;
            }
        } else if (mIsRight2Left ? (progress <= 1.0f && progress > FADE_IN_BEGIN) : (progress < FADE_IN_END && progress >= 0)) {
            rect = getViewDrawRect(view);
            prepare(rect, progress, Float.compare(progress, mCurProgress) != 0);
            fillArrayWithTrapezoid(part, mIsRight2Left ? mLeftVerts : mRightVerts, mDstRect);
            if (!isPartVisible(mDstRect, isSpeedUp)) {
                return false;
            }
        } else {
            return false;
        }

        // setRect must come first because fillArrayWithRect reads the bounds it sets. Both quads
        // list corners in the same order, so setPolyToPoly pairs them correctly.
        setRect(rect, part);
        fillArrayWithRect(mTransformationInfo.getBounds(), mSrcRect);

        mTransformationInfo.setIsMatrixInformational(true);
        mTransformationInfo.setMatrixDirty(true);
        mTransformationInfo.getMatrix().setPolyToPoly(mSrcRect, 0, mDstRect, 0, 4);
        handleCancelScroll(scrollProgress, view);
        return true;
    }

    /**
     * True when progress is within 0.0006 of -1, 0 or 1; e.g. 0.9995 counts as at rest.
     */
    private boolean isPageStandStill(float progress) {
        return isValueEquals(progress, 1.0F) || isValueEquals(progress, 0.0F) || isValueEquals(progress, -1.0F);
    }

    private boolean isValueEquals(float first, float second) {
        return Float.compare(Math.abs(first - second), 0.0006F) < 0;
    }

    // 是否已经转完当前翻页
    private boolean isPartVisible(float[] rectPosition, boolean isSpeedUp) {
        // Compares the top-left and top-right x of the target quad. With speed-up a strip only has
        // to keep a nonzero width; without it the left corner must still lie left of the right
        // one, so a strip turned past edge-on is dropped.
        if (isSpeedUp) {
            return rectPosition[0] != rectPosition[2];
        } else {
            return rectPosition[0] < rectPosition[2];
        }
    }

    private void fillArrayWithRect(Rect rect, float[] array) {
        array[0] = rect.left;
        array[1] = rect.top;
        array[2] = rect.right;
        array[3] = rect.top;
        array[4] = rect.right;
        array[5] = rect.bottom;
        array[6] = rect.left;
        array[7] = rect.bottom;
    }

    /**
     * Reads the four corners of strip part from a vertex grid and offsets them by the page
     * position. For part 3 the top corners are grid points 3 and 4 and the bottom ones 15 and 14,
     * using a row stride of mBreakTimes + 1.
     */
    private void fillArrayWithTrapezoid(int part, int[] vertAry, float[] array) {
        array[0] = vertAry[part * 2] + mPageLeft;
        array[1] = vertAry[part * 2 + 1] + mPageTop;

        // {part+1}, [2*(part + 1) + {0, 1}]
        array[2] = vertAry[(part + 1) * 2] + mPageLeft;
        array[3] = vertAry[(part + 1) * 2 + 1] + mPageTop;

        // {mBreakTimes + 1 + part + 1}, [2*(mBreakTimes + 1 + part + 1) + {0, 1}]
        array[4] = vertAry[2 * (mBreakTimes + 1 + part + 1)] + mPageLeft;
        array[5] = vertAry[2 * (mBreakTimes + 1 + part + 1) + 1] + mPageTop;

        // {mBreakTimes + 1 + part}, [2*(mBreakTimes + 1 + part) + {0, 1}]
        array[6] = vertAry[2 * (mBreakTimes + 1 + part)] + mPageLeft;
        array[7] = vertAry[2 * (mBreakTimes + 1 + part) + 1] + mPageTop;
    }

    /**
     * Rebuilds both curled grids for progress. curDelta, the bend depth, rises linearly to 0.25,
     * holds there, then falls back to 0. The columns are projected as if the page rotated by
     * progress * pi about its left edge.
     */
    private void calculateWithProgress(float progress) {
        float curDelta;
        if (mIsRight2Left) {
            // Right to left, the plateau is (3/8, 1/2). Progress 0.2 gives 0.25 * 0.2 / 0.375,
            // about 0.133, and 0.75 gives 0.25 * (1 - 0.5) = 0.125.
            if (progress > MAX_CURVE_VALUE_BEGIN && progress < MAX_CURVE_VALUE_END) {
                curDelta = MAX_CURVE_VALUE;
            } else if (progress <= MAX_CURVE_VALUE_BEGIN) {
                curDelta = MAX_CURVE_VALUE * progress / MAX_CURVE_VALUE_BEGIN;
            } else {
                curDelta = (progress - MAX_CURVE_VALUE_END) / (1.0f - MAX_CURVE_VALUE_END);
                curDelta = MAX_CURVE_VALUE * (1.0f - curDelta);
            }
        } else if (progress > MAX_CURVE_VALUE_END && progress < (1.0f - MAX_CURVE_VALUE_BEGIN)) {
            // Left to right, the plateau is (1/2, 5/8). Progress 0.25 reaches the last branch and
            // gives 0.25 * 0.25 / 0.5 = 0.125, and 0.8 gives 0.2 * 0.25 / 0.375, about 0.133.
            curDelta = MAX_CURVE_VALUE;
        } else if (progress >= (1.0f - MAX_CURVE_VALUE_BEGIN)) {
            curDelta = (1.0f - progress) * MAX_CURVE_VALUE / MAX_CURVE_VALUE_BEGIN;
        } else {
            // progress <= MAX_CURVE_VALUE_END
            curDelta = progress / MAX_CURVE_VALUE_END;
            curDelta = MAX_CURVE_VALUE * curDelta;
        }

        double rad = progress * Math.PI;
        float sinPI = (float) Math.sin(rad);
        double cosVal = Math.cos((float) rad);
        double sinVal = Math.sin((float) rad);

        // The bend is flipped for left-to-right turns and then smoothed by the filter, so curDelta
        // lags behind changes in progress.
        if (!mIsRight2Left) {
            curDelta = -curDelta;
        }
        curDelta = mKalman.filter(curDelta);

        // A column's x fraction is its flat position times cos(progress * pi), minus a bulge of
        // curDelta * (1 - 4 * xDelta^2) * sin(progress * pi). The bulge is 0 at both edges and
        // largest at the middle column. At progress 0.5 with a depth of 0.25, column 5 lands at
        // -0.25 and column 10 at about 0.
        for (int i = 0; i <= WIDTH; ++i) {
            float xDegree = (float) i / (float) WIDTH;
            float xDelta = xDegree - (float) (WIDTH / 2) / (float) WIDTH;
            mCalculatedArray[i] = (float) (xDegree * cosVal - curDelta * (-CURVE_VALUE * xDelta * xDelta + 1.0F) * sinVal);
        }

        // Columns are stretched vertically about the page middle by 1 + yDelta, which grows toward
        // the right edge and reaches 16% there at progress 0.5. With height 1000 and yDelta 0.16,
        // the top goes to -80 and the bottom to 1080.
        float sinRadHeight = sinPI * MAX_DELTA_VALUE_IN_Y;
        for (int i = WIDTH; i >= 0; --i) {
            float yDegree = (float) i / (float) WIDTH;
            float yDelta = yDegree * sinRadHeight;

            mRightVerts[i * 2] = mRightVerts[2 * (i + WIDTH + 1)] = (int) (mPageWidth * mCalculatedArray[i]);
            // The left grid takes column i's x from column WIDTH - i and adds one page width; the
            // int casts truncate toward zero.
            mLeftVerts[i * 2] = mLeftVerts[2 * (i + WIDTH + 1)] = (int) (mPageWidth * mCalculatedArray[(WIDTH - i)] + mPageWidth);

            // Each left-grid column takes the vertical scale of the mirrored right column, so its
            // stretch grows toward its left edge.
            mLeftVerts[(WIDTH + 1 + WIDTH - i) * 2 + 1] =
                    mRightVerts[(WIDTH + 1 + i) * 2 + 1] =
                            (int) (((float) (mOriginVerts[(WIDTH + 1 + i) * 2 + 1] - (mPageHeight >> 1)) * (1 + yDelta) + (mPageHeight >> 1)));
            mLeftVerts[(WIDTH - i) * 2 + 1] =
                    mRightVerts[i * 2 + 1] =
                            (int) (((float) (mOriginVerts[i * 2 + 1] - (mPageHeight >> 1)) * (1 + yDelta) + (mPageHeight >> 1)));
        }
    }

    @Override
    public boolean isPageSlideAnimationEnable() {
        return true;
    }

    /**
     * 使用对页模式
     *
     * @return boolean
     */
    @Override
    public boolean isPageSlideAnimationSoftest() {
        return true;
    }

    /**
     * Returns mBreakTimes for the draw indexes that get cut into strips and 1 for the rest, and 1
     * for everything at rest. On one panel, a single object is split only when turning right to
     * left.
     */
    @Override
    public int getBreakTimes(int duty, int drawIndex, float progress) {
        boolean isPageStandStill = isPageStandStill(progress);
        if (isPageStandStill) {
            return 1;
        }
        if (FoldDeviceManager.isTwoPanels()) {
            if (duty > 2) {
                return (drawIndex == 2 || drawIndex == 3) ? mBreakTimes : 1;
            }
            if (duty == 2) {
                return drawIndex == 1 ? mBreakTimes : 1;
            }
            return mBreakTimes;
        } else {
            if (duty == 2) {
                return drawIndex == 1 ? mBreakTimes : 1;
            } else {
                if (duty == 1) {
                    return mIsRight2Left ? mBreakTimes : 1;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * Maps a position to its draw index for the panel mode, clamped to duty - 1. For example, on
     * two panels with duty 3, position 1 maps to 3 and is clamped to 2.
     */
    @Override
    public int getDrawingOrder(int duty, int position, int rank, float progress) {
        int drawIndex = 0;
        if (FoldDeviceManager.isTwoPanels()) {
            drawIndex = getDualScreenPageDrawIndex(duty, position);
        } else {
            drawIndex = getSinglePageDrawIndex(duty, position);
        }
        return Math.min(duty - 1, drawIndex);
    }

    /**
     * With more than two objects, position 1 goes to index 3. Positions 2 and 3 go to 2 and 1 when
     * turning right to left, or to 1 and 2 otherwise. With two objects, left-to-right turns swap
     * positions 0 and 1; with fewer, every position is index 0.
     */
    private int getDualScreenPageDrawIndex(int duty, int drawIndex) {
        int onFoldCase = 0;
        if (duty > 2) {
            // 双页的时候，根据不同的翻页情况，来改变drawIndex
            if (drawIndex == DRAW_INDEX_FIRST) {
                onFoldCase = DRAW_INDEX_FIRST;
            } else if (drawIndex == DRAW_INDEX_SECOND) {
                onFoldCase = DRAW_INDEX_FOURTH;
            } else if (drawIndex == DRAW_INDEX_THIRD) {
                onFoldCase = (mIsRight2Left) ? DRAW_INDEX_THIRD : DRAW_INDEX_SECOND;
            } else if (drawIndex == DRAW_INDEX_FOURTH) {
                onFoldCase = (mIsRight2Left) ? DRAW_INDEX_SECOND : DRAW_INDEX_THIRD;
            } else {
                onFoldCase = drawIndex;
            }
        } else if (duty == 2) {
            // right2Left, left2Right
            if (mIsRight2Left) {
                if (drawIndex == DRAW_INDEX_FIRST) {
                    onFoldCase = DRAW_INDEX_FIRST;
                } else if (drawIndex == DRAW_INDEX_SECOND) {
                    onFoldCase = DRAW_INDEX_SECOND;
                } else {
                    onFoldCase = drawIndex;
                }
            } else {
                if (drawIndex == DRAW_INDEX_FIRST) {
                    onFoldCase = DRAW_INDEX_SECOND;
                } else if (drawIndex == DRAW_INDEX_SECOND) {
                    onFoldCase = DRAW_INDEX_FIRST;
                } else {
                    onFoldCase = drawIndex;
                }
            }
        } else {
            onFoldCase = DRAW_INDEX_FIRST;
        }
        return onFoldCase;
    }

    /**
     * With two objects, position 0 maps to index 1 and every other position to 0; with any other
     * count every position maps to 0.
     */
    private int getSinglePageDrawIndex(int duty, int drawIndex) {
        int singleCase;

        if (duty == 2) {
            if (drawIndex == DRAW_INDEX_FIRST) {
                singleCase = DRAW_INDEX_SECOND;
            } else {
                singleCase = DRAW_INDEX_FIRST;
            }
        } else {
            singleCase = DRAW_INDEX_FIRST;
        }
        return singleCase;
    }

    /**
     * initVerts is evaluated first on every call, so the page offset is always refreshed. The curl
     * is recomputed when the grid was rebuilt or when the caller saw a new progress.
     */
    private void prepare(Rect rect, float progress, boolean isDirty) {
        if (initVerts(rect) || isDirty) {
            mCurProgress = progress;
            // 中心区域实时计算
            calculateWithProgress(progress);
        }
    }

    /**
     * Always stores the page's top-left offset, but rebuilds the flat grid and resets both curled
     * grids only when the size changed, returning true in that case. x steps are width * x / WIDTH
     * in integer math, so a 1080-wide page gives 0, 108, ..., 1080.
     */
    private boolean initVerts(Rect rect) {
        int newWidth = rect.width();
        int newHeight = rect.height();
        int leftOffset = rect.left;
        int leftTop = rect.top;

        boolean isDirty = false;

        mPageLeft = leftOffset;
        mPageTop = leftTop;

        if (newWidth != mPageWidth || newHeight != mPageHeight) {
            mPageWidth = newWidth;
            mPageHeight = newHeight;

            isDirty = true;
            int dx = 0, dy = 0;
            int index = 0;
            for (int y = 0; y <= HEIGHT; y++) {
                dy = (mPageHeight * y);
                for (int x = 0; x <= WIDTH; x++) {
                    dx = (mPageWidth * x) / WIDTH;
                    float px = dx;
                    float py = dy;

                    mOriginVerts[(index << 1)] = (int) px;
                    mLeftVerts[(index << 1)] = (int) px;
                    mRightVerts[(index << 1)] = (int) px;

                    mOriginVerts[(index << 1) + 1] = (int) py;
                    mLeftVerts[(index << 1) + 1] = (int) py;
                    mRightVerts[(index << 1) + 1] = (int) py;

                    index++;
                }
            }
        }
        return isDirty;
    }

    /**
     * Null view or progress returns false. Full display mode goes to the dual-screen path and
     * every other mode to the single-page path, each keyed by draw count and this object's draw
     * index.
     */
    @Override
    protected boolean transform(int part, ScrollProgress scrollProgress, View view, int positionInPage) {
        if ((view == null) || scrollProgress == null) {
            return false;
        }

        // At rest this returns true without setting bounds or a matrix here.
        if (isPageStandStill(scrollProgress.getProgress())) {
            mKalman.setState(0.0f);
            return true;
        }

        int onFold = scrollProgress.getDrawIndex();
        int duty = scrollProgress.getDrawObjCount();
        if (FoldDeviceManager.isFullDisplayMode()) {
            return transformDualScreenPage(duty, onFold, part, view, scrollProgress);
        }
        return transformSinglePage(duty, onFold, part, view, scrollProgress);
    }

    /**
     * <br>单页</br>
     */
    private boolean transformSinglePage(int duty, int onFold, int part, View view, ScrollProgress scrollProgress) {
        // With two objects, index 0 fades as the right page and index 1 curls, counting as
        // right-hand only when turning right to left. A left-to-right overscroll at the first page
        // leaves index 1 untouched. A single object curls, with speed-up, only when turning right
        // to left.
        if (duty == 2) {
            if (onFold == 0) {
                return transformPageRight(view, scrollProgress);
            } else {
                if (!mIsRight2Left && scrollProgress.isOverScrollFirst()) {
                    return true;
                }
                return transformCenterPages(scrollProgress, mIsRight2Left, part, view, true);
            }
        } else if (duty == 1) {
            if (mIsRight2Left) {
                return transformCenterPages(scrollProgress, true, part, view, true);
            }
        }
        return true;
    }

    /**
     * <br>双页/全折叠</br>
     */
    private boolean transformDualScreenPage(int duty, int onFold, int part, View view, ScrollProgress scrollProgress) {
        // With more than two objects, indexes 0 and 1 fade as the left and right pages, and 2 and
        // 3 curl as the left- and right-hand pages without speed-up. With two objects, index 0
        // fades and the other curls as right-hand when turning right to left or overscrolling past
        // the first page. Other cases return true untouched.
        if (duty > 2) {
            if (onFold == 0) {
                return transformPageLeft(view, scrollProgress);
            } else if (onFold == 1) {
                return transformPageRight(view, scrollProgress);
            } else if (onFold == 2) {
                return transformCenterPages(scrollProgress, false, part, view, false);
            } else if (onFold == 3) {
                return transformCenterPages(scrollProgress, true, part, view, false);
            }
        } else if (duty == 2) {
            if (onFold == 0) {
                return transformPageLeft(view, scrollProgress);
            } else {
                return transformCenterPages(scrollProgress, mIsRight2Left || scrollProgress.isOverScrollFirst(), part, view, false);
            }
        }
        return true;
    }

    /**
     * Builds a quad that looks like rect tilted by degree. One vertical edge stays put, while the
     * other moves inward by u = width * (1 - cos) and shrinks by v = 0.16 * sin * half-height at
     * top and bottom. isClockwise moves the left edge, otherwise the right. At 10 degrees, a 1080
     * by 2000 rect gives u about 16 and v about 28.
     */
    private void fillArrayWithDegree(Rect rect, float degree, float[] array, boolean isClockwise) {
        float tmpSin = (float) Math.sin(degree);
        float tmpCos = (float) Math.cos(degree);

        float u = rect.width() * (1 - tmpCos);
        float v = MAX_DELTA_VALUE_IN_Y * tmpSin * (rect.height() >> 1);

        if (isClockwise) {
            // left top
            array[0] = rect.left + u;
            array[1] = rect.top + v;
            //right top
            array[2] = rect.right;
            array[3] = rect.top;
            //  right bottom
            array[4] = rect.right;
            array[5] = rect.bottom;
            // left bottom
            array[6] = rect.left + u;
            array[7] = rect.bottom - v;
        } else {
            // left top
            array[0] = rect.left;
            array[1] = rect.top;
            //right top
            array[2] = rect.right - u;
            array[3] = rect.top + v;
            //  right bottom
            array[4] = rect.right - u;
            array[5] = rect.bottom - v;
            // left bottom
            array[6] = rect.left;
            array[7] = rect.bottom;
        }
    }

    /**
     * Fades and tilts the left page, moving its left edge, and returns false when alpha is 0.
     * Overscroll past the last page going right to left, or past the first page going left to
     * right, returns true with only the bounds set.
     */
    private boolean transformPageLeft(View view, ScrollProgress scrollProgress) {
        // 需要下沉的page直接返回
        transformOther(view);
        float progress = scrollProgress.getProgress();
        if (Float.compare(progress, 0) < 0) {
            progress += 1;
        }
        float alpha = 0;
        // Right to left, the page fades out as progress grows; left to right it fades in on 1 -
        // progress. Progress 0.3 gives (0.7 - 2/9) / (5/9), about 0.86.
        if (mIsRight2Left && !scrollProgress.isOverScrollLast()) {
            alpha = crossFade(progress, false, true);
        } else if (!mIsRight2Left && !scrollProgress.isOverScrollFirst()) {
            alpha = crossFade(1 - progress, true, true);
        } else {
            return true;
        }
        if (Float.compare(alpha, 0) == 0) {
            return false;
        }
        mTransformationInfo.setAlpha(alpha);
        mTransformationInfo.setAlphaDirty(true);
        handleCancelScroll(scrollProgress, view);
        return true;
    }

    /**
     * Counterpart of transformPageLeft for the right page: it fades in on progress right to left
     * and out on 1 - progress left to right, moving its right edge. There is no overscroll exit
     * here.
     */
    private boolean transformPageRight(View view, ScrollProgress scrollProgress) {
        transformOther(view);
        float progress = scrollProgress.getProgress();
        if (Float.compare(progress, 0) < 0) {
            progress += 1;
        }
        float alpha;
        if (mIsRight2Left) {
            alpha = crossFade(progress, true, false);
        } else {
            alpha = crossFade(1 - progress, false, false);
        }
        if (Float.compare(alpha, 0) == 0) {
            return false;
        }
        mTransformationInfo.setAlpha(alpha);
        mTransformationInfo.setAlphaDirty(true);
        handleCancelScroll(scrollProgress, view);
        return true;
    }

    /**
     * Sets the bounds that crossFade reads, so it must run first. The matrix is marked not
     * informational until crossFade builds one, and handleCancelScroll then uses translationX
     * instead.
     */
    private void transformOther(View view) {
        mTransformationInfo.setIsMatrixInformational(false);
        Rect rect = getViewDrawRect(view);
        if (mOrientation == LinearLayout.HORIZONTAL) {
            mTransformationInfo.getBounds().set(rect.left, rect.top, rect.left + rect.width(), rect.bottom);
        } else {
            mTransformationInfo.getBounds().set(0, 0, rect.width(), rect.height());
        }
        mTransformationInfo.setBoundsDirty(true);
    }

    /**
     * 用来进行视图翻转动画处理
     */
    private float crossFade(float progress, boolean isAlphaAnimationIn, boolean isHandlePositiveDegree) {
        // Alpha ramps linearly between progress 2/9 and 7/9, so 0.5 gives alpha 0.5 whether fading
        // in or out. Outside the ramp alpha is 0 or 1 and no matrix is built.
        boolean isChanged = false;
        float alpha = 0;
        // delay Fade动画
        if (isAlphaAnimationIn) {
            if (progress < ALPHA_BEGIN) {
                alpha = 0;
            } else if (progress > ALPHA_END) {
                alpha = 1;
            } else {
                // 2 ~ 7 还有9 段转化
                alpha = ((progress - ALPHA_BEGIN) / (ALPHA_END - ALPHA_BEGIN));
                isChanged = true;
            }
        } else {
            if (progress < ALPHA_BEGIN) {
                alpha = 1;
            } else if (progress > ALPHA_END) {
                alpha = 0;
            } else {
                // 2 ~ 7 还有9 段转化
                alpha = 1 - ((progress - ALPHA_BEGIN) / (ALPHA_END - ALPHA_BEGIN));
                isChanged = true;
            }
        }

        // 如果转换了才需要处理转换
        if (isChanged) {
            // The tilt grows as alpha drops. Alpha 0.5 gives the accelerate-decelerate value 0.5,
            // so 10 degrees * 0.5 = 5 degrees, and the bounds are mapped onto that tilted quad.
            float radians = ROTATE_DEGREE * ROTATE_INTERPOLATOR.getInterpolation(1 - alpha);
            mTransformationInfo.setIsMatrixInformational(true);
            mTransformationInfo.getMatrix().reset();
            Rect rect = mTransformationInfo.getBounds();
            fillArrayWithRect(rect, mSrcRect);
            fillArrayWithDegree(rect, radians, mDstRect, isHandlePositiveDegree);

            mTransformationInfo.getMatrix().setPolyToPoly(mSrcRect, 0, mDstRect, 0, 4);
        }

        return alpha;
    }

    /**
     * Valid strips run from 0 to mBreakTimes - 1, so fillArrayWithTrapezoid's reads of columns
     * part and part + 1 stay inside the grid.
     */
    private boolean isPartInRange(int part) {
        return 0 <= part && part < mBreakTimes;
    }

    /**
     * Sets the bounds to strip part of mBreakTimes equal slices in integer math; a view at left 0
     * and 1080 wide gives strip 3 as 324 to 432. Vertical layouts are sliced into rows in
     * view-local coordinates.
     */
    private void setRect(Rect rect, int part) {
        if (mOrientation == LinearLayout.HORIZONTAL) {
            // 水平翻页切割方式。
            mTransformationInfo
                    .getBounds()
                    .set(rect.left + rect.width() * part / mBreakTimes, rect.top, rect.left + rect.width() * (part + 1) / mBreakTimes,
                            rect.bottom);
        } else {
            // 垂直翻页切割方式。
            mTransformationInfo
                    .getBounds()
                    .set(0, rect.height() * part / mBreakTimes, rect.width(), rect.height() * (part + 1) / mBreakTimes);
        }
        mTransformationInfo.setBoundsDirty(true);
    }

    /**
     * Moves the view by progress times one page stride: spacing plus scaled width, with the width
     * doubled on two panels. Progress 0.3, width 1080, scale 1, no spacing and one panel give 324.
     * With a matrix in use the offset is post-applied, so it shifts the mapped quad.
     */
    private void handleCancelScroll(ScrollProgress scrollProgress, View view) {
        if (mLayoutType != 0) {
            return;
        }

        if (scrollProgress.isOverScrollFirst() || scrollProgress.isOverScrollLast()) {
            return;
        }

        boolean isFoldable = FoldDeviceManager.isTwoPanels();
        float angle = scrollProgress.getProgress() * (mPageSpacing + view.getMeasuredWidth() * view.getScaleX() * (isFoldable ? 2 : 1));
        if (!mTransformationInfo.isMatrixInformational()) {
            mTransformationInfo.setTranslationX(angle);
        } else {
            mTransformationInfo.getMatrix().postTranslate(angle, 0.0f);
        }
        mTransformationInfo.setMatrixDirty(true);
    }

    /**
     * Writes a range of at most 2 * pageCount - 1 steps in the direction of end - start. It is
     * anchored at end when end is the last visible page, otherwise at firstPage. Start 0, end 5,
     * firstPage 4 and pageCount 2 give [2, 5]; when start equals end the sign is 0 and both bounds
     * are equal.
     */
    @Override
    public void getPageRange(int start, int end, int firstPage, int pageCount, int[] outRange) {
        int delta = end - start;
        float sign = Math.signum(delta);
        int alignStart;
        int alignEnd;

        if ((firstPage + pageCount - 1) == end) {
            alignStart = (int) (end - sign * Math.min(Math.abs(delta), 2 * pageCount - 1));
            alignEnd = end;
        } else {
            alignStart = firstPage;
            alignEnd = (int) (firstPage + sign * Math.min(Math.abs(delta), 2 * pageCount - 1));
        }
        outRange[0] = alignStart;
        outRange[1] = alignEnd;
    }
}
