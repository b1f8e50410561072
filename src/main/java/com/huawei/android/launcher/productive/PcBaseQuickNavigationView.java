/*
 * Draws a row of page indicator dots for a launcher workspace: a rounded bar marks the current
 * page, circles mark the others, and bitmaps take the place of dots at the hiboard and
 * added-screen positions. Each onDraw recomputes every dot's x position into
 * mEquidistantPointPosMap and then paints the row. Page-change motion comes from outside:
 * setCurrentScrollProgress during a drag, then setCurrentScreen when the page settles. These drive
 * a quick and a slow Bezier ValueAnimator, whose values become the bar's two edges in
 * drawCurrentPoint, and a SpringAnimation that takes over one edge. Until setLauncher supplies a
 * workspace, shouldHideNavigation makes onDraw draw nothing.
 */
package com.huawei.android.launcher.productive;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;

/**
 * Extends ImageView, so super.onDraw paints any assigned image first and the dots are drawn over
 * it.
 */
public class PcBaseQuickNavigationView extends ImageView {
    /**
     * System pointer icon type that onResolvePointerIcon returns while the hovered dot is not the
     * current page.
     */
    private static final int FULLY = 1002;

    private static final String TAG = "PcBaseQuickNavigationView ";

    /**
     * When the slow edge animator's fraction reaches this value, slowBezierChangeToSpringAnim
     * cancels it and hands that edge to a spring.
     */
    private static final float GO_ON_SPRING_THRESHOLD_VALUE = 0.3f;

    /**
     * Divisor from the unselected dot width to mRaius; for example, width 8 gives radius 4.
     */
    private static final int RADIUS_RATE = 2;

    /**
     * Draw type codes switched on in drawPoint: 0 and 1 draw a bitmap, 3 an unselected circle, and
     * 2 the current-page bar.
     */
    private static final int BTN_READ_SCREEN_DOT_CODE = 0;

    private static final int BTN_ADD_DOT_CODE = 1;

    private static final int HOME_CENTRE_CODE = 2;

    private static final int HOME_SPECIFY_CODE = 3;

    protected PcWorkspace mWorkspace;

    /**
     * Half of mUnSelectPointWidth. It is the circle radius, the bar's corner radius, and the size
     * of the dot shift used during cycle scrolling.
     */
    protected int mRaius;

    /**
     * Width of the current-page bar; resourceResolution sets it to twice the unselected width
     * before any scaling.
     */
    protected int mSelectPointWidth;

    protected int mUnSelectPointWidth;

    /**
     * Gap between neighbouring dots; recordPosition adds it once per index.
     */
    protected int mSpaceWidth;

    /**
     * Height of the dot row: the largest of the dot width and the two add-icon drawables'
     * intrinsic heights. onMeasure builds the view height from it.
     */
    protected int mHeight;

    private Paint mPointPaint;

    private int mCurrentPointColor;

    private int mNormalPointColor;

    protected PcHomeLauncher mLauncher;

    protected int mCurrentScreen;

    protected boolean mIsDragIn = false;

    /**
     * Maps a screen index to the left x of its dot. recordPosition rebuilds it on every draw and
     * passes it to the device profile.
     */
    protected SparseIntArray mEquidistantPointPosMap = new SparseIntArray();

    /**
     * Read in place of the equidistant map when mIsDragIn is set and the layout is not adjusted;
     * this class only reads it.
     */
    protected SparseIntArray mFishEyePointPosMap = new SparseIntArray();

    /**
     * Blend factor used in recordPosition: 0 gives the normal layout and 1 gives the edit layout,
     * with values in between interpolating linearly.
     */
    protected float mPosValue;

    /**
     * Bitmaps and colours actually drawn; changeBitmapAccordToTextColor picks them from the light
     * or dark sets before every draw.
     */
    private Bitmap mAddPoint;

    private Bitmap mReadScreenPoint;

    private Paint mPaint;

    private int mColorSelectLight;

    private int mColorNormalLight;

    private int mColorSelectDark;

    private int mColorNormalDark;

    private Bitmap mAddWhiteBitmap;

    private Bitmap mReadScreenWhiteBitmap;

    private Bitmap mAddBlackBitmap;

    private Bitmap mReadScreenBlackBitmap;

    /**
     * Distance between the starts of neighbouring dots (gap plus unselected width);
     * calculateAnimPointPosition moves the bar by this much per page.
     */
    private int mIdcSpaceWidth;

    /**
     * Per-page distance in the adjusted layout, used by getSpaceWidth.
     */
    private int mIdcSpaceEditWidth;

    /**
     * Animates the bar's leading edge, the one on the side the bar moves toward, over 300 ms on a
     * quick curve.
     */
    private ValueAnimator mQuickBezierAnim;

    /**
     * Animates the bar's trailing edge on a slow curve; a spring usually takes it over partway
     * through.
     */
    private ValueAnimator mSlowBezierAnim;

    /**
     * Bar edges in pixels, for the current page and for the page the bar is moving to.
     */
    protected float mCurrentSelectLeft;

    protected float mCurrentSelectRight;

    /**
     * Set to plus or minus mRaius on a page change and multiplied by mAnimCurrentFraction to slide
     * the dots; it is 0 when idle.
     */
    protected float mSmallPointDiff = 0.0f;

    protected float mNextSelectLeft;

    protected float mNextSelectRight;

    protected boolean mIsCycleScrolling = false;

    /**
     * Animated fraction of the quick edge animator, written by its update listener and used to
     * scale mSmallPointDiff.
     */
    protected float mAnimCurrentFraction;

    protected boolean mIsToRight;

    /**
     * Index of the hovered dot; -1 means none. onResolvePointerIcon compares it with
     * mCurrentScreen.
     */
    protected int mCurrHoveredScreen = -1;

    /**
     * Position of the spring-driven edge. The spring's setValue writes it, and fore-part drawing
     * seeds it from the slow value, so a spring started in startDifferentScreenAnim begins where
     * that edge was last drawn.
     */
    private float mCurrentSpringStartPos;

    /**
     * Last drag progress passed in. A value of 0 means there is no drag motion to continue in
     * startChangeScreenAnimation.
     */
    private float mCurrentProgress = 0.0f;

    /**
     * The fore part draws both edges from the two Bezier animators. The later part replaces one
     * edge with the spring value.
     */
    private boolean mIsForePartAnimating;

    private boolean mIsLaterPartAnimating;

    /**
     * When set, the next setCurrentScreen call to a different index jumps the bar with
     * startChangeScreenDirectlyAnim instead of continuing the drag.
     */
    private boolean mIsScrollNaviDirectlyWithAnim;

    private boolean mIsMouseScrolling = false;

    /**
     * Set when a page change starts so that the next setCurrentScreen call with the same index is
     * ignored once.
     */
    private boolean mIsFirstChangeScreen = false;

    private SpringAnimation mSpringAnimation;

    private FloatPropertyCompat<Float> mSpringProperty;

    /**
     * Marks a spring that returns the bar to the current page; drawCurrentPoint then pairs the
     * spring with the slow edge rather than the quick one.
     */
    private boolean mIsBackToCurrent;

    /**
     * Runs when a spring ends, including on cancel. resetState clears progress and flags so the
     * next draw shows the static bar.
     */
    private final DynamicAnimation.OnAnimationEndListener mAnimationEndListener = (animation, canceled, value, velocity) -> resetState();

    public PcBaseQuickNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * initialize
     *
     * @param context context
     */
    public final void initialize(Context context) {
        // A null context leaves paints, bitmaps and animators unset.
        if (context == null) {
            return;
        }
        resourceResolution(context);
        // The scale is parsed from a string resource, with 1.0 passed as the fallback value.
        float screenScale = DataProcessUtil.string2Float(getContext().getResources().getString(R.string.pc_apps_version), 1.0f);
        adaptedScalePoints(screenScale);
    }

    /**
     * Rescales dot sizes and icon bitmaps by screenScale. A scale of exactly 1 returns at once,
     * and the method needs the bitmaps built by resourceResolution. For example, at 1.5 a width of
     * 8 becomes 12, the bar 16 becomes 24, the radius 6, and a gap of 10 becomes 15, so
     * mIdcSpaceWidth is 27.
     */
    private void adaptedScalePoints(float screenScale) {
        if (Float.compare(screenScale, 1.0f) == 0) {
            return;
        }
        if (mReadScreenBlackBitmap == null
            || mAddBlackBitmap == null
            || mReadScreenWhiteBitmap == null
            || mAddWhiteBitmap == null) {
            return;
        }
        if (mUnSelectPointWidth <= 0) {
            return;
        }
        // The widths are already changed if a later zero-size check returns early; only the
        // bitmaps then stay unscaled.
        mUnSelectPointWidth = (int) (mUnSelectPointWidth * screenScale);
        mSelectPointWidth = (int) (mSelectPointWidth * screenScale);
        mRaius = mUnSelectPointWidth / RADIUS_RATE;
        mSpaceWidth = (int) (mSpaceWidth * screenScale);
        mIdcSpaceWidth = mSpaceWidth + mUnSelectPointWidth;

        int whiteBitmapHeight = mReadScreenWhiteBitmap.getHeight();
        int whiteBitmapWidth = mReadScreenWhiteBitmap.getWidth();
        // The read-screen icon is scaled by height and its width keeps the aspect ratio; for
        // example, 40x20 at 1.5 becomes 60x30.
        int scaledHeight = (int) (whiteBitmapHeight * screenScale);
        int scaledWidth = whiteBitmapWidth * scaledHeight / whiteBitmapHeight;
        // Bitmap.createScaledBitmap rejects zero sizes, which a very small scale can produce after
        // int truncation.
        if (scaledHeight == 0 || scaledWidth == 0) {
            return;
        }
        mReadScreenBlackBitmap = Bitmap.createScaledBitmap(mReadScreenBlackBitmap, scaledWidth, scaledHeight, true);
        mReadScreenWhiteBitmap = Bitmap.createScaledBitmap(mReadScreenWhiteBitmap, scaledWidth, scaledHeight, true);

        int addBitmapHeight = mAddWhiteBitmap.getHeight();
        int addBitmapWidth = mAddWhiteBitmap.getWidth();
        // The add icon is scaled on each axis separately.
        scaledWidth = (int) (addBitmapWidth * screenScale);
        scaledHeight = (int) (addBitmapHeight * screenScale);
        if (scaledHeight == 0 || scaledWidth == 0) {
            return;
        }
        mAddBlackBitmap = Bitmap.createScaledBitmap(mAddBlackBitmap, scaledWidth, scaledHeight, true);
        mAddWhiteBitmap = Bitmap.createScaledBitmap(mAddWhiteBitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * Creates the paints, loads the light and dark colour pairs, reads the dot sizes, turns the
     * icon drawables into bitmaps, and builds the two animators and the spring property.
     * adaptedScalePoints runs after this and depends on these values.
     */
    private void resourceResolution(Context context) {
        if (context == null) {
            return;
        }
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Resources resources = context.getResources();
        mColorSelectLight = resources.getColor(R.color.qnb_current_point_write, context.getTheme());
        mColorNormalLight = resources.getColor(R.color.qnb_normal_point_write, context.getTheme());
        mColorSelectDark = resources.getColor(R.color.qnb_current_point_black, context.getTheme());
        mColorNormalDark = resources.getColor(R.color.qnb_normal_point_black, context.getTheme());

        mSpaceWidth = getResources().getDimensionPixelSize(R.dimen.pc_space_width);
        mUnSelectPointWidth = getResources().getDimensionPixelSize(R.dimen.qnb_unselect_width);
        // The bar starts out twice as wide as an unselected dot, so recordPosition shifts the dots
        // after the current one by one dot width.
        mSelectPointWidth = mUnSelectPointWidth * 2;
        mRaius = mUnSelectPointWidth / RADIUS_RATE;
        mHeight = Math.max(mHeight, mUnSelectPointWidth);
        // mHeight grows to fit each icon drawable, so the bitmaps drawn in the row fit its height.
        Drawable readScreenWhiteDrawable = context.getDrawable(R.drawable.qnb_add_icon_black);
        mHeight = Math.max(mHeight, readScreenWhiteDrawable.getIntrinsicHeight());
        Drawable selectedDrawable = context.getDrawable(R.drawable.qnb_add_icon_white);
        mHeight = Math.max(mHeight, selectedDrawable.getIntrinsicHeight());
        mIdcSpaceWidth = mSpaceWidth + mUnSelectPointWidth;
        mIdcSpaceEditWidth = getResources().getDimensionPixelSize(R.dimen.pc_idc_space_edit_width);
        mReadScreenWhiteBitmap = GraphicUtil.drawableToBitmap(readScreenWhiteDrawable);
        mAddWhiteBitmap = GraphicUtil.drawableToBitmap(selectedDrawable);

        Drawable readScreenBlackDrawable = context.getDrawable(R.drawable.qnb_add_icon_write);
        mReadScreenBlackBitmap = GraphicUtil.drawableToBitmap(readScreenBlackDrawable);
        Drawable selectedBlackDrawable = context.getDrawable(R.drawable.qnb_add_icon_black_selected);
        mAddBlackBitmap = GraphicUtil.drawableToBitmap(selectedBlackDrawable);
        // The animators are created here with no values. refreshTargetSelectPosition or
        // startChangeScreenDirectlyAnim supplies values, and startChangeScreenAnimation returns
        // early while getValues is null.
        mQuickBezierAnim = createQuickEdgeBezierAnimation();
        mSlowBezierAnim = createSlowEdgeBezierAnimation();
        initSpringProperty();
    }

    /**
     * The spring property ignores its target object. Each setValue stores the spring position as
     * the moving edge, switches drawing to the later part and invalidates, so every spring frame
     * redraws the bar.
     */
    private void initSpringProperty() {
        mSpringProperty = new FloatPropertyCompat<Float>("edge") {
            @Override
            public float getValue(Float object) {
                return object;
            }

            @Override
            public void setValue(Float object, float value) {
                mCurrentSpringStartPos = value;
                mIsLaterPartAnimating = true;
                invalidate();
            }
        };
    }

    /**
     * A damping ratio below 1 lets the edge overshoot and settle; the shared end listener resets
     * state when the spring ends or is cancelled.
     */
    private SpringAnimation createSpringAnimation(float startFloatValue, float finalPosition,
        FloatPropertyCompat<Float> property) {
        SpringAnimation springAnimation = new SpringAnimation(startFloatValue, property);
        SpringForce springForce = new SpringForce();
        springForce.setDampingRatio(0.47f);
        springForce.setStiffness(700.0f);
        springForce.setFinalPosition(finalPosition);
        springAnimation.setSpring(springForce);
        springAnimation.addEndListener(mAnimationEndListener);
        return springAnimation;
    }

    private ValueAnimator createQuickEdgeBezierAnimation() {
        ValueAnimator quickBezierAnim = new ValueAnimator();
        quickBezierAnim.setInterpolator(Curves.QUICK_BEZIER);
        quickBezierAnim.setDuration(300L);
        return quickBezierAnim;
    }

    private ValueAnimator createSlowEdgeBezierAnimation() {
        ValueAnimator slowBezierAnim = new ValueAnimator();
        slowBezierAnim.setInterpolator(Curves.SLOW_BEZIER);
        slowBezierAnim.setDuration(300L);
        return slowBezierAnim;
    }

    /**
     * The width is whatever the parent offers. The height is mHeight in landscape and twice
     * mHeight otherwise; for example, mHeight 12 gives 24 in portrait. Folder navigation defers to
     * ImageView measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isFolderNavigation()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        float scale = mLauncher != null && mLauncher.isLand() ? 1.0f : 2.0f;
        setMeasuredDimension(parentWidth, (int) (mHeight * scale));

    }

    /**
     * isFolderNavigation
     *
     * @return isFolderNavigation
     */
    public boolean isFolderNavigation() {
        return false;
    }

    /**
     * Returns the dot index of the current page. When a hiboard dot is shown at index 0 (not
     * right-to-left), workspace pages move up one index, so page 2 maps to dot 3. In right-to-left
     * layouts the hiboard dot is last and nothing shifts.
     */
    private int getCurrentScreen(boolean isIncludeHiboard) {
        int currentScreen = mCurrentScreen;
        if (!isIncludeHiboard) {
            return currentScreen;
        }

        if (mWorkspace != null
            && (mWorkspace.isMovingOutHiboard() || isNeedShowHiboard())
            && !shouldHiboardRightEdge()) {
            currentScreen++;
        }
        return currentScreen;
    }

    /**
     * isNeedShowHiboard
     *
     * @return isNeedShowHiboard
     */
    protected boolean isNeedShowHiboard() {
        return false;
    }

    /**
     * The dot row takes up the bottom mHeight pixels of the view.
     */
    protected int getDotsTop() {
        return getHeight() - mHeight;
    }

    /**
     * Returns the index of the dot under a hover event, or -1. Dots are checked left to right;
     * each hit span starts at the recorded x and is mSpaceWidth wide, or mSelectPointWidth for the
     * current page. Once x is left of a dot's start, no later dot can match. For example, with
     * starts 100 and 130, current 0 and a bar of 16, x=125 returns -1.
     */
    protected int calculateScreenIndex(MotionEvent ev, SparseIntArray position) {
        if (ev == null || position == null) {
            return -1;
        }

        // 只处理落在小白点所在行内的悬停位置
        int hoverX = (int) ev.getX();
        int hoverY = (int) ev.getY();
        int size = position.size();
        int startY = getDotsTop();
        if (hoverY < startY || hoverY > (startY + mHeight)) {
            return -1;
        }
        for (int i = 0; i < size; i++) {
            int width = mSpaceWidth;
            if (i == mCurrentScreen) {
                width = mSelectPointWidth;
            }
            int dotStart = position.valueAt(i);
            int dotEnd = dotStart + width;
            if (hoverX >= dotStart && hoverX <= dotEnd) {
                return i;
            }
            if (hoverX < dotStart) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the FULLY system icon only over a dot other than the current page; null keeps the
     * default icon.
     */
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        if (mCurrHoveredScreen != -1 && mCurrHoveredScreen != mCurrentScreen) {
            return PointerIcon.getSystemIcon(getContext(), FULLY);
        }
        return null;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn(TAG, "onHoverEvent input param is null.");
            return false;
        }

        // Only an exit outside the dot row clears the hovered index; an exit inside the row keeps
        // it.
        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            int hoverY = (int) event.getY();
            int startY = getDotsTop();
            if (hoverY < startY || hoverY > (startY + mHeight)) {
                mCurrHoveredScreen = -1;
            }
        }
        return super.onHoverEvent(event);
    }

    /**
     * setCurrentScreen
     *
     * @param currentScreen currentScreen
     */
    public void setCurrentScreen(int currentScreen) {
        mIsBackToCurrent = false;
        // If a drag was animating the bar, it either continues to the new page or springs back
        // (see startChangeScreenAnimation).
        if (mIsForePartAnimating) {
            startChangeScreenAnimation(currentScreen);
        }

        // Jump path chosen by setCurrentScrollProgress or setScrollNaviDirectly: the running
        // animations are cancelled and the bar animates straight from the old index to the new
        // one.
        if (mIsScrollNaviDirectlyWithAnim) {
            if (mCurrentScreen != currentScreen) {
                cancelRunningAnimations();
                // 换页直接移动到终点
                calculateDirectlyAnimPoints(currentScreen);
                startChangeScreenDirectlyAnim();
                mIsMouseScrolling = false;
            }
            mIsForePartAnimating = false;
            mIsScrollNaviDirectlyWithAnim = false;
        }
        mCurrentScreen = currentScreen;
    }

    /**
     * Finishes a drag-driven motion. It needs non-zero progress and animator values seeded by
     * refreshTargetSelectPosition. A different index continues to the new page. The same index
     * springs the leading edge from its quick-animator value back to the current bar edge while
     * the slow edge reverses.
     */
    private void startChangeScreenAnimation(int currentScreen) {
        if (Float.compare(mCurrentProgress, 0.0f) == 0) {
            mIsForePartAnimating = false;
            return;
        }
        if (mSlowBezierAnim == null || mSlowBezierAnim.getValues() == null
                || mQuickBezierAnim == null || mQuickBezierAnim.getValues() == null) {
            mIsForePartAnimating = false;
            return;
        }
        mIsCycleScrolling = isCycleScrolling(currentScreen, mCurrentScreen);
        if (this.mCurrentScreen != currentScreen) {
            startDifferentScreenAnim();
        } else {
            if (mQuickBezierAnim.getAnimatedValue() == null) {
                mIsForePartAnimating = false;
                return;
            }
            if (mIsFirstChangeScreen) {
                // 刚换过页时跳过一次，避免重新开始动画导致跳动
                mIsFirstChangeScreen = false;
                return;
            }
            mIsBackToCurrent = true;
            mIsForePartAnimating = false;
            mSpringAnimation = createSpringAnimation((Float) mQuickBezierAnim.getAnimatedValue(),
                    mIsToRight ? mCurrentSelectRight : mCurrentSelectLeft,
                    mSpringProperty);
            mSpringAnimation.start();
            mSlowBezierAnim.reverse();
        }
    }

    /**
     * Computes the current and target bar edges from the recorded dot positions for a direct jump.
     * Moving right sets mSmallPointDiff to -mRaius.
     */
    protected void calculateDirectlyAnimPoints(int currentScreen) {
        boolean isToRight = currentScreen > mCurrentScreen;
        mIsToRight = isToRight;
        if (currentScreen != mCurrentScreen) {
            mSmallPointDiff = isToRight ? -mRaius : mRaius;
        } else {
            mSmallPointDiff = 0.0f;
        }
        mIsCycleScrolling = isCycleScrolling(currentScreen, mCurrentScreen);
        mCurrentSelectLeft = getPointStartPos(mCurrentScreen);
        mCurrentSelectRight = mCurrentSelectLeft + mSelectPointWidth;
        mNextSelectLeft = getPointStartPos(currentScreen);
        // Dots after the current one are recorded one unselected width further right to leave room
        // for the bar. For example, with start 100, gap 10 and widths 8 and 16, screen 1 is
        // recorded at 126 but the bar must start at 118 there.
        if (isNeedFixNewScreenPointPosition(currentScreen)) {
            mNextSelectLeft = mNextSelectLeft - mUnSelectPointWidth;
        }
        mNextSelectRight = mNextSelectLeft + mSelectPointWidth;
    }

    /**
     * Continues a drag that crossed into a new page. The trailing edge goes to the target edge on
     * the near side, and the quick animator starts from the fraction already sought during the
     * drag.
     */
    private void startDifferentScreenAnim() {
        // 划动比例大于0.75时换页进入弹簧动画
        float finalPosition = mIsToRight ? mNextSelectLeft : mNextSelectRight;
        if (Float.compare(Math.abs(mCurrentProgress), 0.75f) >= 0) {
            mIsForePartAnimating = false;
            mSpringAnimation = createSpringAnimation(mCurrentSpringStartPos, finalPosition, mSpringProperty);
            mSpringAnimation.start();
        } else {
            slowBezierChangeToSpringAnim(finalPosition);
        }
        mSmallPointDiff = mIsToRight ? -mRaius : mRaius;
        // Makes the next same-index setCurrentScreen skip the spring-back branch once.
        mIsFirstChangeScreen = true;
        mQuickBezierAnim.removeAllUpdateListeners();
        mQuickBezierAnim.addUpdateListener((ValueAnimator animation) -> {
            mAnimCurrentFraction = animation.getAnimatedFraction();
        });
        mQuickBezierAnim.start();
    }

    /**
     * setIsMouseScroll
     *
     * @param isToMouseScroll isToMouseScroll
     */
    public void setIsMouseScroll(boolean isToMouseScroll) {
        // The flag is read by isNeedFixNewScreenPointPosition and cleared after a direct jump.
        mIsMouseScrolling = isToMouseScroll;
    }

    /**
     * Builds new animators for a direct jump. The quick one moves the leading edge from its
     * current to its target position. The slow one moves the trailing edge and hands over to a
     * spring. For example, moving right from [100,116] to [118,134]: quick goes 116 to 134, slow
     * goes 100 toward 118.
     */
    private void startChangeScreenDirectlyAnim() {
        float finalPositionOfQuick = mIsToRight ? mCurrentSelectRight : mCurrentSelectLeft;
        float finalPositionOfSlow = mIsToRight ? mNextSelectRight : mNextSelectLeft;
        mQuickBezierAnim = createQuickEdgeBezierAnimation();
        mQuickBezierAnim.setFloatValues(finalPositionOfQuick, finalPositionOfSlow);
        mQuickBezierAnim.removeAllUpdateListeners();
        mQuickBezierAnim.addUpdateListener((ValueAnimator animation) -> {
            mAnimCurrentFraction = animation.getAnimatedFraction();
        });
        mQuickBezierAnim.start();

        // 需要滚动的圆
        float startPos = mIsToRight ? mCurrentSelectLeft : mCurrentSelectRight;
        float endPos = mIsToRight ? mNextSelectLeft : mNextSelectRight;
        mSlowBezierAnim = createSlowEdgeBezierAnimation();
        mSlowBezierAnim.setFloatValues(startPos, endPos);
        slowBezierChangeToSpringAnim(endPos);
    }

    /**
     * True for a wrap from the first page to the last, or for a mouse scroll to a higher index.
     * Both cases target a dot that was recorded after the current one.
     */
    protected boolean isNeedFixNewScreenPointPosition(int currentScreen) {
        boolean isNeedFixForCycleScroll = isCycleScrollEnable() && mCurrentScreen == 0
                && currentScreen == (getScreenCount() - 1);
        boolean isNeedFixForMouseScroll = mIsMouseScrolling && currentScreen > mCurrentScreen;
        return isNeedFixForCycleScroll || isNeedFixForMouseScroll;
    }

    /**
     * On each slow frame, forces fore-part drawing. At fraction 0.3 or more, it cancels the slow
     * animator and starts a spring from its last value to finalPosition. After cancel,
     * getAnimatedValue still returns that last value, which later-part drawing keeps using.
     */
    private void slowBezierChangeToSpringAnim(float finalPosition) {
        mSlowBezierAnim.removeAllUpdateListeners();
        mSlowBezierAnim.addUpdateListener((ValueAnimator animation) -> {
                    mIsLaterPartAnimating = false;
                    mIsForePartAnimating = true;
                    float animatedFraction = animation.getAnimatedFraction();
                    invalidate();
                    if (Float.compare(animatedFraction, GO_ON_SPRING_THRESHOLD_VALUE) >= 0) {
                        mIsLaterPartAnimating = true;
                        mIsForePartAnimating = false;
                        mSlowBezierAnim.cancel();
                        mSpringAnimation = createSpringAnimation((Float) animation.getAnimatedValue(), finalPosition,
                                mSpringProperty);
                        mSpringAnimation.start();
                    }
                }
        );
        mSlowBezierAnim.start();
    }

    /**
     * setCurrentScrollProgress
     *
     * @param dragProgress dragProgress
     */
    public void setCurrentScrollProgress(float dragProgress) {
        if (!isCycleScrollEnable() && isScrollingEdgePage(dragProgress)) {
            mAnimCurrentFraction = 0.0f;
            mIsForePartAnimating = false;
            return;
        }
        // Cancelling a running spring fires its end listener, which calls resetState; the fields
        // are set again after this.
        cancelRunningAnimations();
        if (isCycleScrollEnable() && Float.compare(Math.abs(dragProgress), 1.0f) > 0 && (mCurrentScreen == 0 || mCurrentScreen == getScreenCount() - 1)) {
            mIsLaterPartAnimating = true;
            mIsForePartAnimating = false;
            mIsScrollNaviDirectlyWithAnim = true;
            return;
        }
        mIsLaterPartAnimating = false;
        mIsForePartAnimating = true;
        mIsScrollNaviDirectlyWithAnim = false;
        mCurrentProgress = dragProgress;
        boolean isToLeft = Float.compare(dragProgress, 0.0f) > 0;
        refreshTargetSelectPosition(isToLeft);
        mIsToRight = isToLeft;
    }

    /**
     * setScrollNaviDirectly
     *
     * @param isCycleScroll isCycleScroll
     */
    public void setScrollNaviDirectly(boolean isCycleScroll) {
        mIsScrollNaviDirectlyWithAnim = isCycleScroll;
    }

    /**
     * True when dragging before the first page or past the last one. The last index comes from the
     * workspace child count, which excludes the hiboard dot.
     */
    protected boolean isScrollingEdgePage(float scrollProgress) {
        if (mCurrentScreen == 0 && Float.compare(scrollProgress, 0.0f) < 0) {
            return true;
        }
        return mWorkspace != null && mCurrentScreen == (mWorkspace.getChildCount() - 1) && Float.compare(scrollProgress, 0.0f) > 0;
    }

    private void cancelRunningAnimations() {
        if (mSlowBezierAnim != null && mSlowBezierAnim.isRunning()) {
            mSlowBezierAnim.cancel();
        }
        if (mSpringAnimation != null && mSpringAnimation.isRunning()) {
            mSpringAnimation.cancel();
        }
        if (mQuickBezierAnim != null && mQuickBezierAnim.isRunning()) {
            mQuickBezierAnim.cancel();
        }
    }

    /**
     * 计算小白点和指示标新的位置
     *
     * @param isToLeft isToLeft
     */
    private void refreshTargetSelectPosition(boolean isToLeft) {
        if (mSlowBezierAnim == null || mQuickBezierAnim == null) {
            Logger.err(TAG, "refreshTargetSelectPosition anim is null.");
            return;
        }
        calculateAnimPointPosition(isToLeft);

        if (isToLeft) {
            // direct to left
            mSlowBezierAnim.setFloatValues(mCurrentSelectLeft, mNextSelectLeft);
            mQuickBezierAnim.setFloatValues(mCurrentSelectRight, mNextSelectRight);
        } else {
            // direct to right
            mSlowBezierAnim.setFloatValues(mCurrentSelectRight, mNextSelectRight);
            mQuickBezierAnim.setFloatValues(mCurrentSelectLeft, mNextSelectLeft);
        }
        mQuickBezierAnim.removeAllUpdateListeners();
        mSlowBezierAnim.removeAllUpdateListeners();
        mQuickBezierAnim.setCurrentFraction(Math.abs(mCurrentProgress));
        mSlowBezierAnim.setCurrentFraction(Math.abs(mCurrentProgress));
    }

    /**
     * The bitmap and colour set is chosen again on every frame, so a change in wallpaper text
     * colour shows on the next redraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (shouldHideNavigation()) {
            return;
        }
        super.onDraw(canvas);
        changeBitmapAccordToTextColor();
        drawAllPoints(canvas);
    }

    /**
     * isCycleScrollEnable
     *
     * @return true if cycle scrolling is enabled
     */
    protected boolean isCycleScrollEnable() {
        if (mWorkspace == null) {
            Logger.err(TAG, "isCycleScrollEnable workspace is null");
            return false;
        }
        return Settings.isCycleScrollEnable() && mWorkspace.getState() != PcWorkspace.State.EDIT_MODE && getScreenCount() > 1;
    }

    private void changeBitmapAccordToTextColor() {
        if (WallpaperResolver.isTextBlack()) {
            mAddPoint = mAddBlackBitmap;
            mReadScreenPoint = mReadScreenBlackBitmap;
            mCurrentPointColor = mColorSelectDark;
            mNormalPointColor = mColorNormalDark;
        } else {
            mAddPoint = mAddWhiteBitmap;
            mReadScreenPoint = mReadScreenWhiteBitmap;
            mCurrentPointColor = mColorSelectLight;
            mNormalPointColor = mColorNormalLight;
        }
    }

    /**
     * shouldHideNavigation
     *
     * @return true if the navigation should be hidden
     */
    protected boolean shouldHideNavigation() {
        if (mWorkspace == null) {
            return true;
        }
        int screenCount = getScreenCount();
        return mWorkspace.getState() == PcWorkspace.State.NORMAL_MODE && screenCount == 1;
    }

    /**
     * drawAllPoints
     *
     * @param canvas canvas
     */
    protected void drawAllPoints(Canvas canvas) {
        int pageCount = getScreenCount();
        int startX = calculatePos(pageCount, false);
        int editStartX = calculatePos(pageCount, true);

        // 设置好所有小白点的位置，这样更新的只是百分比
        recordPosition(pageCount, startX, editStartX);
        boolean isAdjusted = isAdjusted();

        int currentScreen = getCurrentScreen(true);
        drawPoints(canvas, isAdjusted, currentScreen, pageCount);
        mPointPaint.setXfermode(null);
    }

    /**
     * Draws each index as a bitmap or a circle, then draws the bar last at the current index's
     * coordinates so it covers that position. The adjusted layout skips the first and last index.
     * In portrait the row starts half of mHeight down, inside the doubled view height.
     */
    private void drawPoints(Canvas canvas, boolean isAdjusted, int currentScreen, int pageCount) {
        float currentStartX = 0.0f;
        float currentStartY = 0.0f;
        int width = getNavigationWidth();
        float startY = mLauncher.isLand() ? 0.0f : mHeight * 0.5f;
        int endScreen = isAdjusted ? pageCount - 1 : pageCount;
        for (int screen = isAdjusted ? 1 : 0; screen < endScreen; screen++) {
            float startXArg = getStartPositionX(isAdjusted, screen);
            int typeArg;
            Bitmap point = null;
            int hiboardScreen = getHiboardPointPos(pageCount);
            if ((mWorkspace.isMovingOutHiboard() || isNeedShowHiboard()) && screen == hiboardScreen) {
                typeArg = BTN_READ_SCREEN_DOT_CODE;
                point = mReadScreenPoint;
            } else if (mWorkspace.isScreenAdded() && (screen == 0 || screen == pageCount - 1)) {
                typeArg = BTN_ADD_DOT_CODE;
                point = mAddPoint;
            } else {
                typeArg = HOME_SPECIFY_CODE;
            }

            // calculateLeft returns its input unchanged.
            startXArg = calculateLeft(startXArg, point, typeArg);
            float startYArg = calculateTop(startY, width, point);

            if (screen == currentScreen) {
                drawCurrent(canvas, typeArg, startXArg, startYArg, point);
                currentStartX = startXArg;
                currentStartY = startYArg;
            } else {
                drawOtherPoints(canvas, typeArg, startXArg, startYArg, point);
            }
        }
        drawPoint(canvas, HOME_CENTRE_CODE, currentStartX, currentStartY, null);
    }

    /**
     * Unless an item is being dragged, the current dot slides with the animation. Moving right, it
     * is offset by one unselected width plus mSmallPointDiff times the fraction; for example, with
     * width 8, radius 4 and fraction 0.5, the offset is 8 - 2 = 6.
     */
    private void drawCurrent(Canvas canvas, int typeArg, float startXArg, float startYArg, Bitmap point) {
        if (!mWorkspace.isDragging()) {
            if (mIsToRight && (mIsForePartAnimating || mIsLaterPartAnimating)) {
                drawPoint(canvas, typeArg, startXArg + mUnSelectPointWidth + mSmallPointDiff * mAnimCurrentFraction,
                        startYArg, point);
            } else {
                drawPoint(canvas, typeArg, startXArg + mSmallPointDiff * mAnimCurrentFraction, startYArg,
                        point);
            }
        } else {
            drawPoint(canvas, typeArg, startXArg, startYArg, point);
        }
    }

    /**
     * During a wrap between the first and last page, the other dots start mRaius away and glide
     * back as the fraction goes to 1. Moving right with radius 4, the offset goes from +4 to 0.
     */
    private void drawOtherPoints(Canvas canvas, int typeArg, float startXArg, float startYArg, Bitmap point) {
        if (mIsCycleScrolling) {
            if (mIsToRight) {
                drawPoint(canvas, typeArg, startXArg + mRaius + mSmallPointDiff * mAnimCurrentFraction,
                        startYArg, point);
            } else {
                drawPoint(canvas, typeArg, startXArg - mRaius + mSmallPointDiff * mAnimCurrentFraction,
                        startYArg, point);
            }
        } else {
            drawPoint(canvas, typeArg, startXArg, startYArg, point);
        }
    }

    /**
     * Smaller of the device profile's navigation width and height.
     */
    private int getNavigationWidth(){
        return  DataProcessUtil.getMinValue(((BaseActivity) mLauncher).getDeviceProfile().
                        getNavigationWidth(),
                ((BaseActivity) mLauncher).getDeviceProfile().getNavigationHeight());
    }
    /**
     * Bitmap types draw nothing when the bitmap is null.
     */
    private void drawPoint(Canvas canvas, int typeArg, float startXArg, float startYArg, Bitmap point) {
        switch (typeArg) {
            case BTN_ADD_DOT_CODE:
            case BTN_READ_SCREEN_DOT_CODE:
                if (point != null) {
                    canvas.drawBitmap(point, startXArg, startYArg, mPaint);
                }
                break;

            case HOME_SPECIFY_CODE:
                drawUnselectedPoint(canvas, startXArg, startYArg);
                break;

            case HOME_CENTRE_CODE:
                drawCurrentPoint(canvas, startXArg, startYArg);
                break;
            default:
                break;
        }
    }

    private float calculateLeft(float pos, Bitmap point, int typeArg) {
        // 起始位置目前不做调整
        return pos;
    }

    /**
     * The hiboard dot is last in right-to-left layouts and first otherwise.
     */
    private int getHiboardPointPos(int pageCount) {
        return shouldHiboardRightEdge() ? pageCount - 1 : 0;
    }

    /**
     * With show-more enabled in portrait, the item is centred vertically in the view. Otherwise it
     * is centred within a bar-width band; for example, bar 16 and dot 8 add 4.
     */
    private float calculateTop(float top, int width, Bitmap point) {
        int bitHeight = point != null ? point.getHeight() : mUnSelectPointWidth;
        if (Settings.isProductivityShowMoreEnable() && !mLauncher.isLand()) {
            // 显示更多时，小白点定位在导航的中间位置
            top = (getMeasuredHeight() / 2.0f) - (bitHeight / 2.0f);
        } else {
            top = top + (mSelectPointWidth - bitHeight) * 0.5f;
        }
        return top;
    }

    /**
     * Picks the bar's edges from one of three sources. In the fore part both come from the Bezier
     * animators, with the slow value on the trailing side, and that value is recorded as the
     * spring start. In the later part the spring value replaces the quick edge when returning and
     * the slow edge otherwise. When idle the bar spans mSelectPointWidth from startX.
     */
    protected void drawCurrentPoint(Canvas canvas, float startX, float startY) {
        if (canvas == null) {
            Logger.err(TAG, "drawCurrentPoint canvas is null");
            return;
        }
        float leftPosition;
        float rightPosition;
        if (mIsForePartAnimating && mSlowBezierAnim.getAnimatedValue() != null && mQuickBezierAnim.getAnimatedValue() != null) {
            float slowBezierValue = (float) mSlowBezierAnim.getAnimatedValue();
            float quickBezierValue = (float) mQuickBezierAnim.getAnimatedValue();
            leftPosition = mIsToRight ? slowBezierValue : quickBezierValue;
            rightPosition = mIsToRight ? quickBezierValue : slowBezierValue;
            mCurrentSpringStartPos = slowBezierValue;
        } else if (mIsLaterPartAnimating && mSlowBezierAnim.getAnimatedValue() != null && mQuickBezierAnim.getAnimatedValue() != null) {
            float quickBezierValue = (float) mQuickBezierAnim.getAnimatedValue();
            float slowBezierValue = (float) mSlowBezierAnim.getAnimatedValue();
            if (mIsBackToCurrent) {
                leftPosition = mIsToRight ? slowBezierValue : mCurrentSpringStartPos;
                rightPosition = mIsToRight ? mCurrentSpringStartPos : slowBezierValue;
            } else {
                leftPosition = mIsToRight ? mCurrentSpringStartPos : quickBezierValue;
                rightPosition = mIsToRight ? quickBezierValue : mCurrentSpringStartPos;
            }
        } else {
            leftPosition = startX;
            rightPosition = startX + mSelectPointWidth;
        }
        // SRC mode makes the bar replace the circle drawn at the same index; drawAllPoints resets
        // the mode afterwards.
        mPointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mPointPaint.setColor(mCurrentPointColor);
        canvas.drawRoundRect(leftPosition, startY, rightPosition, startY + mUnSelectPointWidth, mRaius, mRaius, mPointPaint);
    }

    /**
     * 画非选中的点
     *
     * @param canvas 画布
     * @param startX 小白点开始位置x坐标
     * @param startY 小白点开始位置y坐标
     */
    protected void drawUnselectedPoint(Canvas canvas, float startX, float startY) {
        if (canvas == null) {
            Logger.err(TAG, "drawUnselectedPoint canvas is null");
            return;
        }
        mPointPaint.setColor(mNormalPointColor);
        // Centring at radius offset keeps the circle's bounding box at startX, startY, matching
        // the bar and bitmaps.
        canvas.drawCircle(startX + mRaius, startY + mRaius, mRaius, mPointPaint);
    }

    /**
     * SparseIntArray.get returns 0 for an index that was never recorded.
     */
    private float getStartPositionX(boolean isAdjusted, int currentScreen) {
        float startPos = (mIsDragIn && !isAdjusted) ? mFishEyePointPosMap.get(currentScreen)
                : mEquidistantPointPosMap.get(currentScreen);
        return startPos;
    }

    private boolean shouldHiboardRightEdge() {
        return RtlUtil.isRtl(getResources());
    }

    /**
     * Left x that centres the row: (count - 1) steps plus one bar width. For example, 5 pages,
     * step 18, bar 16 and width 1080 give (1080 - 88) / 2 = 496.
     */
    private int calculatePos(int pageCount, boolean isAdjusted) {
        int allWidth = (pageCount - 1) * getSpaceWidth(pageCount, isAdjusted) + mSelectPointWidth;
        return (getViewWidthByOrientation() - allWidth) / 2;
    }

    /**
     * getSpaceWidth
     *
     * @param pageCount pageCount
     * @param isAdjusted isAdjusted
     * @return space width
     */
    private int getSpaceWidth(int pageCount, boolean isAdjusted) {
        int width = mIdcSpaceWidth;

        if (isAdjusted && !mLauncher.isLand()) {
            width = pageCount > 9 ? mIdcSpaceEditWidth * 10 / pageCount : mIdcSpaceEditWidth;
        }
        return width;
    }

    /**
     * The normal x is start plus index times the step, plus the extra bar width for indices after
     * the current one. The edit x uses an even step. mPosValue blends the two. For example, with
     * start 496, step 18, current 1, bar 16 and dot 8, the positions are 496, 514 and 540.
     */
    private void recordPosition(int pageCount, int startX, int editStartX) {
        int currentScreen = getCurrentScreen(true);
        mEquidistantPointPosMap.clear();

        for (int screen = 0; screen < pageCount; screen++) {
            int pos = startX + mSpaceWidth * screen + screen * mUnSelectPointWidth;
            if (screen > currentScreen) {
                pos += mSelectPointWidth - mUnSelectPointWidth;
            }
            int editPos = editStartX + getSpaceWidth(pageCount, true) * screen;

            int positionX = (int) (pos + (editPos - pos) * mPosValue);
            mEquidistantPointPosMap.put(screen, positionX);
        }
        ((BaseActivity) mLauncher).getDeviceProfile().setEquidistantPointPosMap(mEquidistantPointPosMap);
    }

    /**
     * getViewWidthByOrientation
     *
     * @return View Width By Orientation
     */
    protected int getViewWidthByOrientation() {
        int width = LayoutUtil.getCacheScreenSize(mLauncher).x;
        if (!mLauncher.isLand()) {
            return width;
        }
        // 横屏时减去工作区的右边距
        ViewGroup.LayoutParams layoutParam = ((ViewGroup) mWorkspace).getLayoutParams();
        if (layoutParam instanceof ViewGroup.MarginLayoutParams) {
            width = PcHomeLauncher.getScreenSize(mLauncher).x - ((ViewGroup.MarginLayoutParams) layoutParam).rightMargin;
        }
        return width;
    }

    /**
     * setLauncher
     *
     * @param launcher launcher
     */
    public void setLauncher(PcHomeLauncher launcher) {
        mLauncher = launcher;
        if (mLauncher == null) {
            mWorkspace = null;
            return;
        }
        mWorkspace = mLauncher.getPcHomeDialog().getWorkspace();
        mCurrentScreen = mWorkspace.getCurrentPage();
    }

    /**
     * getScreenCount
     *
     * @return screen count
     */
    protected int getScreenCount() {
        if (mWorkspace == null) {
            Logger.err(TAG, "getScreenCount mWorkspace is null");
            return 0;
        }
        int pageCount = mWorkspace.getChildCount();
        if (isNeedShowHiboard()) {
            pageCount = pageCount + 1;
        }
        return pageCount;
    }

    /**
     * get Is Adjusted
     *
     * @return true if the workspace is in edit mode with an added screen
     */
    private boolean isAdjusted() {
        return mWorkspace != null && (mWorkspace.getState() == PcWorkspace.State.EDIT_MODE
                && mWorkspace.isScreenAdded() && mWorkspace.getTouState() == 4);
    }

    /**
     * In the adjusted layout, indices after mCurrentScreen are moved back by one unselected width.
     */
    protected float getPointStartPos(int position) {
        float startPosition;
        boolean isAdjusted = isAdjusted();
        startPosition = getStartPositionX(isAdjusted, position);
        if (isAdjusted && position > mCurrentScreen) {
            startPosition -= mUnSelectPointWidth;
        }
        return startPosition;
    }

    // 计算当前页与相邻页选中指示的位置
    private void calculateAnimPointPosition(boolean isToLeft) {
        int currentHome = getCurrentScreen(true);
        int pageCount = getScreenCount();

        mCurrentSelectLeft = getPointStartPos(currentHome);
        mCurrentSelectRight = mCurrentSelectLeft + mSelectPointWidth;
        int neighbourHomeIndex = isToLeft ? currentHome + 1 : currentHome - 1;
        if (neighbourHomeIndex < 0 || neighbourHomeIndex >= pageCount) {
            mNextSelectRight = mCurrentSelectRight;
            mNextSelectLeft = mCurrentSelectLeft;
        } else if (isToLeft) {
            mNextSelectRight = mCurrentSelectRight + mIdcSpaceWidth;
            mNextSelectLeft = mCurrentSelectLeft + mIdcSpaceWidth;
        } else {
            mNextSelectRight = mCurrentSelectRight - mIdcSpaceWidth;
            mNextSelectLeft = mCurrentSelectLeft - mIdcSpaceWidth;
        }
    }

    /**
     * resetState
     */
    public void resetState() {
        mCurrentProgress = 0.0f;
        mIsLaterPartAnimating = false;
        mIsCycleScrolling = false;
        mSmallPointDiff = 0.0f;
        mAnimCurrentFraction = 0.0f;
        mIsForePartAnimating = false;
        mIsFirstChangeScreen = false;
        invalidate();
    }

    /**
     * Whether the switch goes between the first and the last screen by cycle scrolling
     */
    protected boolean isCycleScrolling(int currentPos, int targetPos) {
        if (mWorkspace != null && mWorkspace.isDragging() && !isDrawerFlipperNavigationView()) {
            return false;
        }
        if (!isCycleScrollEnable()) {
            return false;
        }
        if (currentPos == targetPos) {
            return false;
        }
        if ((currentPos == 0) && targetPos == (getScreenCount() - 1)) {
            return true;
        }
        return targetPos == 0 && (currentPos == getScreenCount() - 1);
    }

    /**
     * isDrawerFlipperNavigationView
     * @return true if this is the drawer flipper navigation view
     */
    protected boolean isDrawerFlipperNavigationView(){
        return false;
    }

}
