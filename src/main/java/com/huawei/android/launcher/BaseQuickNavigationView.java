/*
 * Draws the workspace page indicator as a row of dots: a wide rounded capsule for the current
 * page, circles for the other pages, and bitmaps for the hiboard page and the add-screen pages.
 * Signed scroll progress from setCurrentScrollProgress scrubs two ValueAnimators that give the
 * capsule's two edges. setCurrentScreen then commits the page change by starting those animators
 * and handing one edge to a SpringAnimation; the spring's end listener calls resetState.
 * drawCurrentPoint reads the shared phase flags mIsForePartAnimating and mIsLaterPartAnimating to
 * choose where the edges are drawn. setLauncher must run before drawing can show anything, because
 * shouldHideNavigation hides the view while mWorkspace is null.
 */
package com.huawei.android.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;

/**
 * getScreenCount, isNeedShowHiboard, isFolderNavigation and isDrawerFlipperNavigationView are
 * protected or public and non-final, so a subclass can change which extra points exist and how
 * measuring and drag checks behave.
 */
public class BaseQuickNavigationView extends ImageView {
    /**
     * Used as the spring's damping ratio in createSpringAnim; values below 1 let the capsule edge
     * overshoot slightly before settling.
     */
    private static final float LOOKING_WIDTH_INIT_VALUE = 0.47f;

    /**
     * Spring stiffness paired with the damping ratio above; every spring this view creates uses
     * both values.
     */
    private static final float LOOKING_STIFFNESS_INIT_VALUE = 700f;

    /**
     * Duration in milliseconds given to both bezier animators when they are created.
     */
    private static final long ANIM_DURATION = 300;

    /**
     * If the absolute scroll progress is at or above this value when the page commits,
     * startDifferentScreenAnim moves the trailing edge with the spring alone and skips the slow
     * bezier.
     */
    protected static final float SPRING_ANIM_BEGIN_FRACTION = 0.75f;

    /**
     * Interpolated fraction of the slow bezier at which slowBezierChangeToSpringAnim cancels it
     * and starts a spring from its current value.
     */
    protected static final float QUICK_ANIM_CHANGE_SPRING_FRACTION = 0.3f;

    /**
     * When true, and the edit layout is not adjusted, getStartPosX reads x positions from
     * mFishEyePointPosMap instead of the equidistant map.
     */
    protected boolean mIsDragIn = false;

    /**
     * Largest of the dot width and the intrinsic heights of the read and add icons. onMeasure
     * doubles it in portrait.
     */
    protected int mHeight;

    protected int mSpaceWidth;

    private Paint mPaint;

    protected int mColorSelectLight;

    protected int mColorNormalLight;

    private int mColorSelectDark;

    protected int mColorNormalDark;

    protected Bitmap mReadScreenWhiteBitmap;

    protected Bitmap mReadScreenBlackBitmap;

    protected Bitmap mReadScreenPoint;

    protected Bitmap mAddWhiteBitmap;

    protected Bitmap mAddBlackBitmap;

    protected Bitmap mAddPoint;

    /**
     * Left x of every point, keyed by point index, rebuilt on each draw by recordPos.
     */
    protected SparseIntArray mEquidistantPointPosMap = new SparseIntArray();

    protected SparseIntArray mFishEyePointPosMap = new SparseIntArray();

    protected Launcher mLauncher;

    protected Workspace mWorkspace;

    protected int mCurrentScreen;

    /**
     * Blend factor in recordPos: 0 keeps the normal layout and 1 moves each point fully to its
     * edit-mode spacing.
     */
    protected float mPosValue;

    protected int mUnSelectPointWidth;

    protected int mSelectPointWidth;

    /**
     * Half the unselected dot width, used as both the circle radius and the capsule corner radius.
     */
    protected int mRaius;

    /**
     * Pitch between neighbouring dots (dot width plus gap). calculateAnimPointPos also uses it as
     * the step to the next page's capsule.
     */
    private int mIdcSpaceWidth;

    private int mIdcSpaceEditWidth;

    protected int mMovewidth;

    /**
     * Fraction of the quick bezier, kept by its update listener; drawOthers and drawCurrent
     * multiply mSmallPointDiff by it.
     */
    protected float mAnimCurrentFraction;

    /**
     * During a finger scroll these two animators are not run; refreshTargetSelectPos seeks them
     * with setCurrentFraction so their animated values give the capsule's two edges.
     */
    protected ValueAnimator mQuickBezierAnim;

    protected ValueAnimator mSlowBezierAnim;

    /**
     * Fore part: both capsule edges come from the bezier values. Later part: one edge comes from
     * the spring through mCurrentSpringStartPos.
     */
    protected boolean mIsForePartAnimating;

    protected boolean mIsLaterPartAnimating;

    private SpringAnimation mSpringAnimation;

    private FloatPropertyCompat<Float> mSpringProperty;

    protected float mNextSelectLeft;

    protected float mNextSelectRight;

    protected float mCurrentSelectLeft;

    protected float mCurrentSelectRight;

    /**
     * Position of the spring-driven edge. The spring property writes it every frame, and
     * drawCurrentPoint copies the slow edge into it during the fore part so a spring started later
     * begins exactly where that edge was drawn.
     */
    protected float mCurrentSpringStartPos;

    /**
     * Either plus or minus mRaius while a page change animates, and 0 otherwise; it slides the
     * dots by up to one radius.
     */
    protected float mSmallPointDiff = 0;

    protected boolean mIsCycleScrolling = false;

    /**
     * Signed progress of the last finger scroll. Zero means no scroll is in flight, and
     * startChangeScreenAnim then does nothing.
     */
    private float mCurrentProgress = 0;

    protected boolean mIsToRight;

    /**
     * Set when a committed scroll lands back on the same page; drawCurrentPoint then keeps the
     * slow edge and springs the other edge home.
     */
    protected boolean mIsBackToCurrent;

    protected int mCurrentPointColor;

    protected int mNormalPointColor;

    protected Paint mPointPaint;

    private boolean mIsMouseScrolling = false;

    private boolean mIsFirstChangeScreen = false;

    /**
     * Set by setScrollNaviDirectly or by a cycle scroll across the edge page. The next
     * setCurrentScreen consumes it by running a direct jump animation.
     */
    private boolean mIsScrollNaviDirectlyWithAnim;

    /**
     * Registered on every spring in createSpringAnim. DynamicAnimation also calls end listeners on
     * cancel, so cancelling a spring resets this view's state too.
     */
    private DynamicAnimation.OnAnimationEndListener mAnimationEndListener = (dynamicAnimation, b, v, v1) -> {
        resetState();
    };

    /**
     * Matches the portrait multiplier applied to mHeight in onMeasure.
     */
    public static float getQuickNaviHeightTimes() {
        return 2f;
    }

    public BaseQuickNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Loads colours, sizes and bitmaps first, so adaptedScalePoints has sizes to scale. A missing
     * scale resource leaves the factor at 1, which means no scaling.
     */
    public final void initialize(Context context) {
        if (context == null) {
            return;
        }
        resourceResolution(context);

        float navigationScale = 1;
        try {
            navigationScale = getContext().getResources().getFloat(R.dimen.point_navigation_size_scale);
        } catch (Resources.NotFoundException e) {
            Logger.warn("BaseQuickNavigationView ", "initialize NotFoundException");
        }
        adaptedScalePoints(navigationScale);
    }

    /**
     * Multiplies the dot sizes and icon bitmaps by the scale factor. Example: scale 1.5 with a dot
     * width of 8 gives 12, a capsule width of 16 gives 24, and a radius of 6.
     */
    private void adaptedScalePoints(float navigationScale) {
        if (Float.compare(navigationScale, 1f) == 0) {
            return;
        }
        // Nothing is scaled unless all four bitmaps exist and the dot width is positive.
        if (mReadScreenWhiteBitmap == null || mAddWhiteBitmap == null || mReadScreenBlackBitmap == null
            || mAddBlackBitmap == null || mUnSelectPointWidth <= 0) {
            return;
        }
        mUnSelectPointWidth = (int) (mUnSelectPointWidth * navigationScale);
        mSelectPointWidth = (int) (mSelectPointWidth * navigationScale);
        mRaius = mUnSelectPointWidth / 2;
        mSpaceWidth = (int) (mSpaceWidth * navigationScale);
        mIdcSpaceWidth = mUnSelectPointWidth + mSpaceWidth;

        final int readWidth = mReadScreenWhiteBitmap.getWidth();
        final int readHeight = mReadScreenWhiteBitmap.getHeight();
        final int readNewHeight = (int) (readHeight * navigationScale);
        // The read icon keeps its aspect ratio: its width is derived from the new height. Example:
        // a 40x30 icon at scale 0.5 gets height 15 and width 40*15/30 = 20.
        final int readNewWidth = (readWidth * readNewHeight) / readHeight;
        // If rounding drops a size to zero, the method returns with the dot sizes already scaled
        // but the bitmaps left unscaled.
        if (readNewHeight == 0 || readNewWidth == 0) {
            return;
        }
        mReadScreenWhiteBitmap = Bitmap.createScaledBitmap(mReadScreenWhiteBitmap, readNewWidth, readNewHeight, true);
        mReadScreenBlackBitmap = Bitmap.createScaledBitmap(mReadScreenBlackBitmap, readNewWidth, readNewHeight, true);

        final int editWidth = mAddWhiteBitmap.getWidth();
        final int editNewHeight = (int) (mAddWhiteBitmap.getHeight() * navigationScale);
        // Unlike the read icon, the add icon scales each axis independently.
        final int editNewWidth = (int) (editWidth * navigationScale);
        if (editNewHeight == 0 || editNewWidth == 0) {
            return;
        }
        mAddWhiteBitmap = Bitmap.createScaledBitmap(mAddWhiteBitmap, editNewWidth, editNewHeight, true);
        mAddBlackBitmap = Bitmap.createScaledBitmap(mAddBlackBitmap, editNewWidth, editNewHeight, true);
    }

    /**
     * Fills paints, colours, sizes and bitmaps, then creates both bezier animators and the spring
     * property. This must happen before any scroll call, because refreshTargetSelectPos returns
     * early while the animators are null.
     */
    protected void resourceResolution(Context context) {
        if (context == null) {
            return;
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources res = context.getResources();
        // Light colours are used over dark wallpaper text and dark colours over light text;
        // changeBitmapAccordingTextColor chooses between them on every draw.
        mColorSelectLight = res.getColor(R.color.navigation_deskspot_current, context.getTheme());
        mColorNormalLight = res.getColor(R.color.navigation_deskspot_normal, context.getTheme());
        mColorSelectDark = res.getColor(R.color.navigation_blackspot_current, context.getTheme());
        mColorNormalDark = res.getColor(R.color.navigation_blackspot_normal, context.getTheme());
        mSpaceWidth = getResources().getDimensionPixelSize(R.dimen.navigation_space_width);
        mUnSelectPointWidth = getResources().getDimensionPixelSize(R.dimen.navigation_point_width);
        // The selected capsule is exactly twice the unselected dot width.
        // calculateDirectlyAnimPoints and recordPos rely on that difference being one dot width.
        mSelectPointWidth = getResources().getDimensionPixelSize(R.dimen.navigation_point_width) * 2;
        mRaius = getResources().getDimensionPixelSize(R.dimen.navigation_point_width) / 2;
        // Max keeps the tallest of the dot and the two icons. Each call can only grow mHeight,
        // never shrink it.
        mHeight = Math.max(mHeight, mUnSelectPointWidth);

        Drawable readscreen = context.getDrawable(R.drawable.ic_navi_read_white);
        mHeight = Math.max(mHeight, readscreen.getIntrinsicHeight());

        Drawable addBlackBitmap = context.getDrawable(R.drawable.ic_navi_edit_add_white);
        mHeight = Math.max(mHeight, addBlackBitmap.getIntrinsicHeight());

        mIdcSpaceWidth = mUnSelectPointWidth + mSpaceWidth;
        mIdcSpaceEditWidth = getResources().getDimensionPixelSize(R.dimen.point_navigation_edit_space);
        // The white read drawable already loaded for the height check is reused for the bitmap.
        mReadScreenWhiteBitmap = GraphicUtil.drawableToBitmap(readscreen);
        mReadScreenBlackBitmap = GraphicUtil.drawableToBitmap(context.getDrawable(R.drawable.ic_navi_read_black));
        mAddWhiteBitmap = GraphicUtil.drawableToBitmap(addBlackBitmap);
        mAddBlackBitmap = GraphicUtil.drawableToBitmap(context.getDrawable(R.drawable.ic_navi_edit_add_black));
        mQuickBezierAnim = createQuickEdgeBezierAnim();
        mSlowBezierAnim = createSlowEdgeBezierAnim();
        initSpringProperty();
    }

    /**
     * Builds a new spring each time, starting from startValue and heading to finalPosition. The
     * property ignores the Float holder and writes each frame into mCurrentSpringStartPos.
     */
    private SpringAnimation createSpringAnim(final float startValue, final float finalPosition,
        final FloatPropertyCompat<Float> property) {
        SpringAnimation anim = new SpringAnimation(startValue, property);
        SpringForce fixSubSpring = new SpringForce()
            .setDampingRatio(LOOKING_WIDTH_INIT_VALUE)
            .setStiffness(LOOKING_STIFFNESS_INIT_VALUE)
            .setFinalPosition(finalPosition);
        anim.setSpring(fixSubSpring);
        anim.addEndListener(mAnimationEndListener);
        return anim;
    }

    /**
     * No values are set here. getValues() stays null until refreshTargetSelectPos or
     * startChangeScreenDirectlyAnim sets them, and startChangeScreenAnim checks for that.
     */
    private ValueAnimator createQuickEdgeBezierAnim() {
        ValueAnimator bezierAnimation = new ValueAnimator();
        bezierAnimation.setInterpolator(Curves.QUICK_BEZIER);
        bezierAnimation.setDuration(ANIM_DURATION);
        return bezierAnimation;
    }

    private ValueAnimator createSlowEdgeBezierAnim() {
        ValueAnimator bezierAnimation = new ValueAnimator();
        bezierAnimation.setInterpolator(Curves.SLOW_BEZIER);
        bezierAnimation.setDuration(ANIM_DURATION);
        return bezierAnimation;
    }

    /**
     * Each spring frame stores the edge position, switches drawing to the later-part mode and
     * requests a redraw.
     */
    private void initSpringProperty() {
        mSpringProperty = new FloatPropertyCompat<Float>("edge") {
            public float getValue(Float object) {
                return object;
            }

            public void setValue(Float object, float value) {
                mCurrentSpringStartPos = value;
                mIsLaterPartAnimating = true;
                invalidate();
            }
        };
    }

    /**
     * 设置导航栏View的宽高值
     *
     * @param widthMeasureSpec 已包含控件的宽值
     * @param heightMeasureSpec 已包含控件的高值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Folder navigation keeps ImageView's normal measuring instead of the fixed height below.
        if (isFolderNavigation()) {
            // Ignore folder navi Measure process
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Takes the full width from the spec. Height is 2 times mHeight in portrait and 1 times in
        // landscape; for example, mHeight 24 gives 48 in portrait.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        float base = 2.0f;
        if (mLauncher != null && mLauncher.isLand()) {
            base = 1.0f;
        }
        setMeasuredDimension(width, (int) (base * mHeight));
    }

    /**
     * When the hiboard point sits at the left end (not RTL), every page point moves one index
     * right. Example: page 0 is drawn at point index 1.
     */
    protected int getCurrentScreen(boolean isConsiderHiBoard) {
        if (!isConsiderHiBoard) {
            return mCurrentScreen;
        }
        // Either hiboard condition adds the extra point; in RTL the hiboard point sits at the
        // right edge and the page indices are unchanged.
        if (mWorkspace != null
                && (mWorkspace.isMovingOutHiboard() || isNeedShowHiboard())
                && !shouldHiboardRightEdge()) {
            return mCurrentScreen + 1;
        }
        return mCurrentScreen;
    }

    /**
     * Commits a page change. Both animation branches compare the new index with the old
     * mCurrentScreen, so the field is updated only after they run.
     */
    public void setCurrentScreen(int currentScreen) {
        mIsBackToCurrent = false;
        // Only a finger scroll that went through setCurrentScrollProgress leaves the fore part
        // flag set.
        if (mIsForePartAnimating) {
            startChangeScreenAnim(currentScreen);
        }
        // Direct jump: running animations are cancelled before the capsule edges are computed, so
        // a cancelled spring's resetState cannot clear the new values afterwards.
        if (mIsScrollNaviDirectlyWithAnim) {
            if (mCurrentScreen != currentScreen) {
                mMovewidth = getResources().getDimensionPixelSize(R.dimen.un_select_point_move_width);
                cancleRunningAnimations();
                calculateDirectlyAnimPoints(currentScreen);
                startChangeScreenDirectlyAnim();
                mIsMouseScrolling = false;
            }
            mIsScrollNaviDirectlyWithAnim = false;
            mIsForePartAnimating = false;
        }
        mCurrentScreen = currentScreen;
    }

    private void startChangeScreenAnim(int currentScreen) {
        // Zero progress means nothing was scrubbed, so there is no motion to continue.
        if (Float.compare(mCurrentProgress, 0.f) == 0) {
            mIsForePartAnimating = false;
            return;
        }
        // getValues() is null if setFloatValues has never run on the animator, and then there are
        // no edges to continue from.
        if (mQuickBezierAnim == null || mQuickBezierAnim.getValues() == null) {
            mIsForePartAnimating = false;
            return;
        }
        if (mSlowBezierAnim == null || mSlowBezierAnim.getValues() == null) {
            mIsForePartAnimating = false;
            return;
        }
        // Computed against the old index so that drawOthers shifts the dots during a first-to-last
        // or last-to-first wrap.
        mIsCycleScrolling = isCycleScrolling(currentScreen, mCurrentScreen);
        if (mCurrentScreen != currentScreen) {
            // start anim to change currentScreen
            mMovewidth = getResources().getDimensionPixelSize(R.dimen.un_select_point_move_width);
            startDifferentScreenAnim();
        } else {
            // scroll over spring will trigger change different anim,
            // it will lead to this branch, skip it.
            if (mIsFirstChangeScreen) {
                mIsFirstChangeScreen = false;
                return;
            }

            // back to current, continue anim scrolling if startValue is not null
            if (mQuickBezierAnim.getAnimatedValue() == null) {
                mIsForePartAnimating = false;
                return;
            }
            mIsForePartAnimating = false;
            mIsBackToCurrent = true;
            // The moving edge springs back to the current capsule edge, and the slow bezier
            // reverses from its present point. Example: moving right, the quick edge was heading
            // for mNextSelectRight and now returns to mCurrentSelectRight.
            float endValue = mIsToRight ? mCurrentSelectRight : mCurrentSelectLeft;
            mSpringAnimation = createSpringAnim((float) mQuickBezierAnim.getAnimatedValue(),
                endValue, mSpringProperty);
            mSpringAnimation.start();
            mSlowBezierAnim.reverse();
        }
    }

    /**
     * Finishes a committed change to a different page. endValue is the trailing edge's target:
     * when moving right, the left edge goes to the next capsule's left.
     */
    private void startDifferentScreenAnim() {
        // start spring anim only, slow bezier continue anim
        float endValue = mIsToRight ? mNextSelectLeft : mNextSelectRight;
        // Example: at progress 0.8 the leading edge is already close to its target, so only the
        // spring moves the trailing edge from where it was last drawn. At 0.4 the slow bezier runs
        // until fraction 0.3 and then hands over to a spring.
        if (Float.compare(Math.abs(mCurrentProgress), SPRING_ANIM_BEGIN_FRACTION) >= 0) {
            // only spring do change screen anim
            mIsForePartAnimating = false;
            mSpringAnimation = createSpringAnim(mCurrentSpringStartPos, endValue, mSpringProperty);
            mSpringAnimation.start();
        } else {
            // both quick bezier and slow bezier to do anim
            slowBezierChangeToSpringAnim(endValue);
        }

        // Dots slide by one radius against the direction of travel; drawOthers and drawCurrent
        // scale this by the quick fraction.
        mSmallPointDiff = mIsToRight ? -mRaius : mRaius;
        mIsFirstChangeScreen = true;
        mQuickBezierAnim.removeAllUpdateListeners();
        mQuickBezierAnim.addUpdateListener(valueAnimator -> {
            mAnimCurrentFraction = valueAnimator.getAnimatedFraction();
        });
        // The quick bezier starts from the fraction it was seeked to during the scroll, and its
        // listener only records that fraction for the dot offsets.
        mQuickBezierAnim.start();
    }

    /**
     * Computes the current and target capsule edges for a jump that may cover several pages. Point
     * indices move by one when the hiboard point counts.
     */
    protected void calculateDirectlyAnimPoints(int currentScreen) {
        // jump to goal page, both quick bezier and slow bezier to do anim
        mIsToRight = currentScreen > mCurrentScreen;
        if (currentScreen != mCurrentScreen) {
            mSmallPointDiff = mIsToRight ? -mRaius : mRaius;
        } else {
            mSmallPointDiff = 0;
        }
        boolean isConsiderHiBoard = isCountHiboardPoint();
        mIsCycleScrolling = isCycleScrolling(currentScreen, mCurrentScreen);

        int currentScreenTemp = isConsiderHiBoard ? mCurrentScreen + 1 : mCurrentScreen;
        int nextScreenTemp = isConsiderHiBoard ? currentScreen + 1 : currentScreen;

        mCurrentSelectLeft = getPointStartPos(currentScreenTemp);
        mCurrentSelectRight = mCurrentSelectLeft + mSelectPointWidth;
        mNextSelectLeft = getPointStartPos(nextScreenTemp);

        // recordPos places points after the current page one extra dot width to the right, to make
        // room for the capsule. Subtracting that width gives where the target capsule will sit
        // once it becomes current.
        if (isNeedFixNewScreenPointPosition(currentScreen)) {
            mNextSelectLeft -= mUnSelectPointWidth;
        }
        mNextSelectRight = mNextSelectLeft + mSelectPointWidth;
    }

    /**
     * The hiboard point counts only for mouse scrolling outside edit mode, outside RTL, and only
     * while hiboard is enabled.
     */
    protected boolean isCountHiboardPoint() {
        if (mWorkspace == null) {
            return false;
        }

        if (mWorkspace.getState() == GridPagedWorkspace.State.EDIT_MODE) {
            return false;
        }

        if (shouldHiboardRightEdge()) {
            return false;
        }

        if (!HiBoardClientManager.getInstance().isEnableHiboard()) {
            return false;
        }

        return mIsMouseScrolling;
    }

    /**
     * Covers a cycle wrap from the first page to the last, and a forward mouse scroll. Example:
     * with 5 pages and cycle scrolling on, moving from page 0 to page 4 applies the fix.
     */
    protected boolean isNeedFixNewScreenPointPosition(int currentScreen) {
        return (isCycleScrollEnable() && mCurrentScreen == 0 && currentScreen == getScreenCount() - 1)
                || (mIsMouseScrolling && currentScreen > mCurrentScreen);
    }

    /**
     * Fresh animators replace the fields here. The quick one moves the leading edge from the
     * current capsule to the target; the slow one moves the trailing edge and hands over to a
     * spring.
     */
    private void startChangeScreenDirectlyAnim() {
        // start spring anim, slow bezier continue anim
        float quickAnimEndValue = mIsToRight ? mCurrentSelectRight : mCurrentSelectLeft;
        float quickTarget = mIsToRight ? mNextSelectRight : mNextSelectLeft;
        mQuickBezierAnim = createQuickEdgeBezierAnim();
        mQuickBezierAnim.setFloatValues(quickAnimEndValue, quickTarget);
        mQuickBezierAnim.removeAllUpdateListeners();
        mQuickBezierAnim.addUpdateListener(valueAnimator -> {
            mAnimCurrentFraction = valueAnimator.getAnimatedFraction();
        });
        mQuickBezierAnim.start();

        float slowAnimEndValue = mIsToRight ? mCurrentSelectLeft : mCurrentSelectRight;
        float slowTarget = mIsToRight ? mNextSelectLeft : mNextSelectRight;
        mSlowBezierAnim = createSlowEdgeBezierAnim();
        mSlowBezierAnim.setFloatValues(slowAnimEndValue, slowTarget);
        slowBezierChangeToSpringAnim(slowTarget);
    }

    /**
     * While running, every frame marks the fore part and redraws. Once the interpolated fraction
     * reaches 0.3, the animator cancels itself and a spring continues from its current value to
     * springEndVal.
     */
    private void slowBezierChangeToSpringAnim(final float springEndVal) {
        mSlowBezierAnim.removeAllUpdateListeners();
        mSlowBezierAnim.addUpdateListener(valueAnimator -> {
            mIsForePartAnimating = true;
            mIsLaterPartAnimating = false;
            float currentFraction = valueAnimator.getAnimatedFraction();
            invalidate();
            if (Float.compare(currentFraction, QUICK_ANIM_CHANGE_SPRING_FRACTION) >= 0) {
                mIsForePartAnimating = false;
                mIsLaterPartAnimating = true;
                mSlowBezierAnim.cancel();
                mSpringAnimation = createSpringAnim((float) valueAnimator.getAnimatedValue(),
                    springEndVal, mSpringProperty);
                mSpringAnimation.start();
            }
        });
        mSlowBezierAnim.start();
    }

    /**
     * Progress is signed: its sign gives the direction and its magnitude the fraction of a page
     * scrolled.
     */
    public void setCurrentScrollProgress(float progress) {
        // Scrolling outward past the first or last page without cycle scrolling leaves the
        // indicator where it is.
        if (!isCycleScrollEnable() && isScrollingEdgePage(progress)) {
            mAnimCurrentFraction = 0;
            mIsForePartAnimating = false;
            return;
        }
        // Cancelling a running spring runs resetState through the end listener, so the flags below
        // must be set after this call.
        cancleRunningAnimations();
        // A cycle scroll beyond a full page from an edge page is not scrubbed. The flags make the
        // next setCurrentScreen run the direct jump animation.
        if (isCycleScrollEnable() && Float.compare(Math.abs(progress), 1f) > 0
            && (mCurrentScreen == 0 || mCurrentScreen == getScreenCount() - 1)) {
            // cycle scrolling across the edge page, jump directly to the target point
            mIsLaterPartAnimating = true;
            mIsScrollNaviDirectlyWithAnim = true;
            mIsForePartAnimating = false;
            return;
        }
        mIsLaterPartAnimating = false;
        mIsScrollNaviDirectlyWithAnim = false;
        mIsForePartAnimating = true;
        mCurrentProgress = progress;
        // Positive progress means moving toward higher page indices, to the right.
        boolean isScrollToRight = Float.compare(progress, 0) > 0;
        refreshTargetSelectPos(isScrollToRight);
        mIsToRight = isScrollToRight;
    }

    /**
     * Uses the workspace child count, without the extra hiboard point, to find the last page.
     */
    protected boolean isScrollingEdgePage(float progress) {
        if (mCurrentScreen == 0 && Float.compare(progress, 0) < 0) {
            return true;
        }
        return mWorkspace != null && mCurrentScreen == mWorkspace.getChildCount() - 1
            && Float.compare(progress, 0) > 0;
    }

    private void cancleRunningAnimations() {
        if (mSlowBezierAnim != null && mSlowBezierAnim.isRunning()) {
            mSlowBezierAnim.cancel();
        }
        if (mQuickBezierAnim != null && mQuickBezierAnim.isRunning()) {
            mQuickBezierAnim.cancel();
        }
        if (mSpringAnimation != null && mSpringAnimation.isRunning()) {
            mSpringAnimation.cancel();
        }
    }

    /**
     * Sets the two capsule edges for the scrolled fraction. Moving right, the quick animator
     * drives the right edge and the slow one the left edge, so the capsule stretches ahead; moving
     * left, the roles swap.
     */
    private void refreshTargetSelectPos(boolean isScrollToRight) {
        if (mSlowBezierAnim == null || mQuickBezierAnim == null) {
            Logger.err("BaseQuickNavigationView ", "refreshTargetSelectPos anim is null");
            return;
        }

        calculateAnimPointPos(isScrollToRight);

        if (isScrollToRight) {
            mSlowBezierAnim.setFloatValues(mCurrentSelectLeft, mNextSelectLeft);
            mQuickBezierAnim.setFloatValues(mCurrentSelectRight, mNextSelectRight);
        } else {
            mQuickBezierAnim.setFloatValues(mCurrentSelectLeft, mNextSelectLeft);
            mSlowBezierAnim.setFloatValues(mCurrentSelectRight, mNextSelectRight);
        }
        // Update listeners left over from an earlier page change are removed, so seeking does not
        // trigger a spring handover or overwrite the fraction.
        mQuickBezierAnim.removeAllUpdateListeners();
        mSlowBezierAnim.removeAllUpdateListeners();
        // Example: progress -0.5 seeks both animators to fraction 0.5, and each edge sits at its
        // interpolator's value between the current and the neighbouring position.
        mQuickBezierAnim.setCurrentFraction(Math.abs(mCurrentProgress));
        mSlowBezierAnim.setCurrentFraction(Math.abs(mCurrentProgress));
    }

    /**
     * Cycle scrolling needs the user setting, a mode other than edit mode, and more than one
     * screen.
     */
    protected boolean isCycleScrollEnable() {
        if (mWorkspace == null) {
            Logger.err("BaseQuickNavigationView ", "isCycleScrollEnable workspace is null");
            LauncherStateInfo.getInstance().printRealtimeViewState();
            return false;
        }

        return Settings.isCycleScrollEnable() &&
                (mWorkspace.getState() != GridPagedWorkspace.State.EDIT_MODE) &&
                (getScreenCount() > 1);
    }

    /**
     * Launcher进行Draw时会被调用
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A hidden indicator skips even ImageView's own drawing.
        if (shouldHideNavigation()) {
            return;
        }
        super.onDraw(canvas);
        changeBitmapAccordingTextColor();
        drawAllPoints(canvas);
    }

    /**
     * Hidden with no workspace, or with one page or fewer in normal mode; edit mode shows the row
     * even for a single page.
     */
    protected boolean shouldHideNavigation() {
        if (mWorkspace == null) {
            return true;
        }
        final int screenCount = getScreenCount();
        return mWorkspace.getState() == GridPagedWorkspace.State.NORMAL_MODE
                && screenCount <= 1;
    }

    /**
     * Picks dark assets when wallpaper text is black, except in BasePageIndicator instances, which
     * keep the light set.
     */
    protected void changeBitmapAccordingTextColor() {
        if (WallpaperResolver.isTextBlack() && !(this instanceof BasePageIndicator)) {
            mReadScreenPoint = mReadScreenBlackBitmap;
            mAddPoint = mAddBlackBitmap;
            mCurrentPointColor = mColorSelectDark;
            mNormalPointColor = mColorNormalDark;
        } else {
            mReadScreenPoint = mReadScreenWhiteBitmap;
            mAddPoint = mAddWhiteBitmap;
            mCurrentPointColor = mColorSelectLight;
            mNormalPointColor = mColorNormalLight;
        }
    }

    /**
     * Positions are recomputed on every draw, so page count, width and mPosValue changes take
     * effect on the next frame.
     */
    protected void drawAllPoints(Canvas canvas) {
        int screenCount = getScreenCount();
        int startPos = calculatePos(screenCount, false);
        int selectStartPos = calculatePos(screenCount, true);
        recordPos(screenCount, startPos, selectStartPos);
        int currentScreen = getCurrentScreen(true);
        drawPoints(canvas, isAdjusted(), currentScreen, screenCount);
    }

    /**
     * Point kinds: 0 is the hiboard bitmap, 1 the add bitmap, 2 the current capsule, 3 a plain dot
     * and 4 a capsule hook. The current index first draws its own kind, and after the loop the
     * capsule is drawn on top at that index's position.
     */
    protected void drawPoints(Canvas canvas, boolean isAdjusted, int currentScreen, int screenCount) {
        int type = 0;
        // In portrait the row starts half of mHeight down; in landscape it starts at the top.
        float height = mLauncher.isLand() ? 0f : mHeight * 0.5f;
        Bitmap bitmap = null;
        float currentLeft = 0.00f;
        float currentTop = 0.00f;
        // In the adjusted edit layout the first and last indices are skipped.
        int loopCount = isAdjusted ? screenCount - 1 : screenCount;
        int startIndex = isAdjusted ? 1 : 0;
        for (int i = startIndex; i < loopCount; i++) {
            int hiBoardPos = getHiboardPointPos(screenCount);
            // The hiboard bitmap takes priority over the add bitmap when both could apply to the
            // same index.
            if ((mWorkspace.isMovingOutHiboard() || isNeedShowHiboard()) && i == hiBoardPos) {
                type = 0;
                bitmap = mReadScreenPoint;
            } else if (mWorkspace.isScreenAdded() && (i == 0 || i == screenCount - 1)
                && !WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                type = 1;
                bitmap = mAddPoint;
            } else {
                type = 3;
                bitmap = null;
            }
            float left = getStartPosX(isAdjusted, i);
            float top = calculateTop(height, bitmap);
            if (i == currentScreen) {
                currentLeft = left;
                currentTop = top;
                drawCurrent(canvas, type, left, top, bitmap);
            } else {
                drawOthers(canvas, type, left, top, bitmap);
            }
        }
        type = 2;
        bitmap = null;
        drawPoint(canvas, type, currentLeft, currentTop, bitmap);
    }

    /**
     * During a cycle wrap the other dots move one radius in the travel direction and then slide
     * back by mSmallPointDiff times the fraction. Example: to the right with radius 4, diff -4 and
     * fraction 0.5, the dot is drawn at left + 2.
     */
    protected void drawOthers(Canvas canvas, int type, float left, float top, Bitmap bitmap) {
        if (mIsCycleScrolling) {
            if (mIsToRight) {
                drawPoint(canvas, type, left + mRaius + mSmallPointDiff * mAnimCurrentFraction, top, bitmap);
            } else {
                drawPoint(canvas, type, left - mRaius + mSmallPointDiff * mAnimCurrentFraction, top, bitmap);
            }
        } else {
            drawPoint(canvas, type, left, top, bitmap);
        }
    }

    /**
     * While the page is not being dragged and a rightward animation is active, the current point
     * shifts one dot width right, which matches the extra gap recordPos leaves after the current
     * index.
     */
    private void drawCurrent(Canvas canvas, int type, float left, float top, Bitmap bitmap) {
        if (!mWorkspace.isDragging()) {
            if (mIsToRight && (mIsForePartAnimating || mIsLaterPartAnimating)) {
                drawPoint(canvas, type, left + mUnSelectPointWidth
                    + mSmallPointDiff * mAnimCurrentFraction, top, bitmap);
            } else {
                drawPoint(canvas, type, left + mSmallPointDiff * mAnimCurrentFraction, top, bitmap);
            }
        } else {
            drawPoint(canvas, type, left, top, bitmap);
        }
    }

    protected int getHiboardPointPos(int screenCount) {
        return shouldHiboardRightEdge() ? screenCount - 1 : 0;
    }

    /**
     * Bitmap kinds draw nothing when their bitmap is null; unknown kinds are ignored.
     */
    protected void drawPoint(Canvas canvas, int type, float left, float top, Bitmap bitmap) {
        switch (type) {
            case 0:
            case 1:
                if (bitmap == null) {
                    return;
                }
                canvas.drawBitmap(bitmap, left, top, mPaint);
                break;
            case 2:
                drawCurrentPoint(canvas, left, top);
                break;
            case 3:
                drawUnselectedPoint(canvas, left, top);
                break;
            case 4:
                drawCapsulePoint(canvas, left, top);
                break;
            default:
        }
    }

    protected void drawCapsulePoint(Canvas canvas, float left, float top) {
        Logger.dbg("BaseQuickNavigationView ", "drawCapsulePoint");
    }

    /**
     * Centers the point vertically in the measured height when productivity show-more in portrait
     * or dynamic layout is on. Otherwise it centers within a capsule-width band below top;
     * example: top 24, band 16 and bitmap height 12 give 26.
     */
    protected float calculateTop(float top, Bitmap readScreenPoint) {
        int pointHeight = mUnSelectPointWidth;
        if (readScreenPoint != null) {
            pointHeight = readScreenPoint.getHeight();
        }
        if (Settings.isProductivityShowMoreEnable() && !mLauncher.isLand()) {
            return (getMeasuredHeight() - pointHeight) / 2.0f;
        }
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            return (getMeasuredHeight() - pointHeight) / 2.0f;
        }
        return top + (mSelectPointWidth - pointHeight) / 2.0f;
    }

    /**
     * Chooses the capsule's horizontal extent from the phase flags; its height is one dot width
     * and its corners use mRaius, so it is drawn as a pill.
     */
    protected void drawCurrentPoint(Canvas canvas, float left, float top) {
        if (canvas == null) {
            Logger.err("BaseQuickNavigationView ", "drawCurrentPoint canvas is null");
            return;
        }

        float startPos = left;
        float endPos = 0f;
        if (mIsForePartAnimating && mSlowBezierAnim.getAnimatedValue() != null
            && mQuickBezierAnim.getAnimatedValue() != null) {
            float slow = (float) mSlowBezierAnim.getAnimatedValue();
            float quick = (float) mQuickBezierAnim.getAnimatedValue();
            startPos = mIsToRight ? slow : quick;
            endPos = mIsToRight ? quick : slow;
            // Saves the slow edge so that a spring started on commit begins exactly at the drawn
            // position.
            mCurrentSpringStartPos = slow;
        } else if (mIsLaterPartAnimating && mSlowBezierAnim.getAnimatedValue() != null
            && mQuickBezierAnim.getAnimatedValue() != null) {
            float quick = (float) mQuickBezierAnim.getAnimatedValue();
            float slow = (float) mSlowBezierAnim.getAnimatedValue();
            // Returning to the current page: the reversing slow edge stays on one side and the
            // spring-driven edge comes back on the other.
            if (mIsBackToCurrent) {
                endPos = mIsToRight ? mCurrentSpringStartPos : slow;
                startPos = mIsToRight ? slow : mCurrentSpringStartPos;
            } else {
                startPos = mIsToRight ? mCurrentSpringStartPos : quick;
                endPos = mIsToRight ? quick : mCurrentSpringStartPos;
            }
        } else {
            // No animation: a static capsule one capsule width wide from left.
            endPos = startPos + mSelectPointWidth;
        }
        mPointPaint.setColor(mCurrentPointColor);
        float pointTop = top + mUnSelectPointWidth;
        canvas.drawRoundRect(startPos, top, endPos, pointTop, mRaius, mRaius, mPointPaint);
    }

    /**
     * Plain dot of diameter 2 * mRaius with its top-left corner at (left, top).
     */
    protected void drawUnselectedPoint(Canvas canvas, float left, float top) {
        if (canvas == null) {
            Logger.err("BaseQuickNavigationView ", "drawUnselectedPoint canvas is null");
            return;
        }

        mPointPaint.setColor(mNormalPointColor);
        canvas.drawCircle(left + mRaius, top + mRaius, mRaius, mPointPaint);
    }

    /**
     * Missing keys in either SparseIntArray read as 0.
     */
    protected float getStartPosX(boolean isAdjusted, int i) {
        return mIsDragIn && !isAdjusted ? mFishEyePointPosMap.get(i) : mEquidistantPointPosMap.get(i);
    }

    protected boolean shouldHiboardRightEdge() {
        return RtlUtil.isRtl(getResources());
    }

    /**
     * In the adjusted portrait edit layout, more than 9 screens shrink the pitch so the row stays
     * about 9 pitches wide. Example: edit space 30 with 12 screens gives 10*30/12 = 25 (integer
     * division).
     */
    protected int getSpaceWidth(int screenCount, boolean isAdjusted) {
        if (isAdjusted && !mLauncher.isLand()) {
            return screenCount > 9 ? 10 * mIdcSpaceEditWidth / screenCount : mIdcSpaceEditWidth;
        }
        return mIdcSpaceWidth;
    }

    /**
     * Centers the row. Total width is the gaps between screenCount points plus one capsule width;
     * example: width 1080, 5 screens, pitch 20 and capsule 16 give a total of 96 and a start of
     * 492.
     */
    protected int calculatePos(int screenCount, boolean isAdjusted) {
        int totalWidth = (screenCount - 1) * getSpaceWidth(screenCount, isAdjusted) + mSelectPointWidth;
        return (getViewWidthByOrientation() - totalWidth) / 2;
    }

    /**
     * Each left is index times (gap + dot) from startPos, plus one extra capsule-minus-dot width
     * after the current index. Example: start 492, gap 12, dot 8, current 1 gives 492, 512, 540.
     * mPosValue then blends toward the edit spacing.
     */
    protected void recordPos(int screenCount, int startPos, int selectStarPos) {
        int currentScreen = getCurrentScreen(true);
        for (int index = 0; index < screenCount; index++) {
            int left = index * mSpaceWidth + startPos + index * mUnSelectPointWidth;
            if (index > currentScreen) {
                left = left + mSelectPointWidth - mUnSelectPointWidth;
            }
            int selectLeft = (index * getSpaceWidth(screenCount, true)) + selectStarPos;
            mEquidistantPointPosMap.put(index, (int) (left + mPosValue * (selectLeft - left)));
        }
        // The finished map is also handed to the device profile, so other code can read the same
        // positions.
        mLauncher.getDeviceProfile().setEquidistantPointPosMap(mEquidistantPointPosMap);
    }

    /**
     * Starts from the window width, or the shorter window side when fake rotation is on. In
     * landscape it uses the screen width minus the workspace's right margin.
     */
    protected int getViewWidthByOrientation() {
        Point screenSize = new Point(mLauncher.getWindowWidth(), mLauncher.getWindowHeigth());
        int width = screenSize.x;
        if (RecentsOrientedState.isRecentsFakeRotateEnable()) {
            width = Math.min(screenSize.x, screenSize.y);
        }

        if (mLauncher.isLand()) {
            ViewGroup.LayoutParams params = mWorkspace.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                width = Launcher.getScreenSize(mLauncher).x - marginParams.rightMargin;
            }
        }

        return width;
    }

    /**
     * Caches the workspace and its current page. Drawing and measuring depend on both, and a null
     * launcher leaves the view hidden.
     */
    public void setLauncher(Launcher mLauncher) {
        this.mLauncher = mLauncher;
        if (this.mLauncher == null) {
            Logger.err("BaseQuickNavigationView ", "setLauncher launcher is null");
            mWorkspace = null;
        } else {
            mWorkspace = this.mLauncher.getWorkspace();
            mCurrentScreen = mWorkspace.getCurrentPage();
        }
    }

    /**
     * Counts one extra point for the hiboard page when it is shown or moving out; with no
     * workspace it returns 0.
     */
    protected int getScreenCount() {
        if (mWorkspace == null) {
            Logger.err("BaseQuickNavigationView ", "getScreenCount mWorkspace is null");
            return 0;
        }

        int count = mWorkspace.getChildCount();
        if (mWorkspace.isMovingOutHiboard() || isNeedShowHiboard()) {
            count += 1;
        }
        return count;
    }

    protected boolean isDrawerFlipperNavigationView() {
        return false;
    }

    public boolean isFolderNavigation() {
        return false;
    }

    protected boolean isNeedShowHiboard() {
        return false;
    }

    /**
     * Adjusted means edit mode with an added screen and the workspace's getTouState() equal to 4;
     * the code gives no further meaning for that value.
     */
    private boolean isAdjusted() {
        return mWorkspace != null && mWorkspace.getState() == GridPagedWorkspace.State.EDIT_MODE
                && mWorkspace.isScreenAdded() && mWorkspace.getTouState() == 4;
    }

    /**
     * The neighbouring capsule is one pitch away. At either end of the row the target equals the
     * current capsule, so the edges do not move.
     */
    protected void calculateAnimPointPos(boolean isToRight) {
        int currentScreen = getCurrentScreen(true);
        int screenCount = getScreenCount();
        mCurrentSelectLeft = getPointStartPos(currentScreen);
        mCurrentSelectRight = mCurrentSelectLeft + mSelectPointWidth;

        int nextScreen = isToRight ? currentScreen + 1 : currentScreen - 1;
        if (nextScreen >= 0 && nextScreen < screenCount) {
            mNextSelectLeft = isToRight ? (mCurrentSelectLeft + mIdcSpaceWidth)
                : (mCurrentSelectLeft - mIdcSpaceWidth);
            mNextSelectRight = isToRight ? (mCurrentSelectRight + mIdcSpaceWidth)
                : (mCurrentSelectRight - mIdcSpaceWidth);
        } else {
            mNextSelectLeft = mCurrentSelectLeft;
            mNextSelectRight = mCurrentSelectRight;
        }
    }

    /**
     * In the adjusted layout, points after the current page are moved back by one dot width to
     * their positions once they become current.
     */
    protected float getPointStartPos(int currentScreen) {
        boolean isAdjusted = isAdjusted();
        float currentScreenPosX = getStartPosX(isAdjusted, currentScreen);
        return isAdjusted && currentScreen > mCurrentScreen ? currentScreenPosX - mUnSelectPointWidth : currentScreenPosX;
    }

    /**
     * True only for a change between the first and last page while cycle scrolling is enabled and
     * the workspace is not being dragged; drawer flipper views skip the drag check.
     */
    protected boolean isCycleScrolling(int currentScreen, int beforeCurrentScreen) {
        if (mWorkspace != null && mWorkspace.isDragging() && !isDrawerFlipperNavigationView()) {
            return false;
        }

        if (currentScreen == beforeCurrentScreen) {
            return false;
        }

        if (!isCycleScrollEnable()) {
            return false;
        }

        if (beforeCurrentScreen == 0 && currentScreen == getScreenCount() - 1) {
            return true;
        }

        return currentScreen == 0 && beforeCurrentScreen == getScreenCount() - 1;
    }

    /**
     * Runs when any spring ends or is cancelled. It clears the animation phase, offsets and
     * progress, then redraws; mIsToRight and mIsBackToCurrent are left unchanged.
     */
    public void resetState() {
        mIsLaterPartAnimating = false;
        mCurrentProgress = 0;
        mMovewidth = 0;
        mIsCycleScrolling = false;
        mAnimCurrentFraction = 0f;
        mSmallPointDiff = 0;
        mIsForePartAnimating = false;
        mIsFirstChangeScreen = false;
        invalidate();
    }

    /**
     * Mouse scrolling makes isCountHiboardPoint count the hiboard point, and makes forward jumps
     * apply the position fix; setCurrentScreen clears it after a direct jump.
     */
    public void setIsMouseScroll(boolean scroll) {
        mIsMouseScrolling = scroll;
    }

    /**
     * Consumed and cleared by the next setCurrentScreen call.
     */
    public void setScrollNaviDirectly(boolean directly) {
        this.mIsScrollNaviDirectlyWithAnim = directly;
    }
}
