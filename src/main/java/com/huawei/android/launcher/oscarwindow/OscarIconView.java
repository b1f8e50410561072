/*
 * Custom view that draws one animatable rounded-rectangle background, outlined by a stroke, with
 * an icon bitmap centered inside it, and sizes itself to the screen for the current rotation. The
 * constructor sets the animation defaults, reads dimensions from resources, computes the
 * floating-window sizes from the screen, and then builds the paints. Animation code drives the
 * drawing through the scale, translation and alpha setters, and reads the final split, mid and
 * floating sizes and radii through the getters. While attached, it takes rotation callbacks
 * through OscarWindowMgr and recomputes its size, margins and split dimensions, and onDraw
 * combines all of this state on each frame.
 */
package com.huawei.android.launcher.oscarwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.DataProcessUtil;

/**
 * OscarIconView
 */
public class OscarIconView extends View {
    // Final background corner radius of the floating, mid and split windows
    private float mFloatingBgFinalRadius;
    private float mMidBgFinalRadius;
    private float mSplitBgFinalRadius;

    // Icon margin and top margin
    private float mDefaultMarginTop;
    private float mMarginLeft;
    private float mMarginRight;
    // Top margin after title bar and notch adjustments
    private float mAdjustMarginTop;
    // Horizontal margin including background left, right, and icons
    private float mDefaultMarginHorizontal;
    // During the floating window arrangement, top margin and icon margin relative to the left edge of the screen
    private float mInitMarginTop;
    private float mFloatingMargin;

    // Background initial width, height, and corner radius, which change during animation
    private float mInitialBgWidth;
    private float mInitialBgHeight;
    private float mBgInitialRadius;
    private float mBgWidth;
    private float mBgHeight;
    private float mBgScaleRadius;

    // Icon starting radius and current radius during animation
    private float mInitialIconRadius;
    private float mIconRadius;

    // Background offset scale
    private float mBgScale;
    // Background X-direction scale
    private float mBgScaleX;
    // Background Y-direction scale
    private float mBgScaleY;
    // Icon offset scale
    private float mIconScale;

    /**
     * Alpha fractions used by onDraw, where each is multiplied by 255. They start at 0, so nothing
     * is visible until they are animated.
     */
    private float mBgPaintAlpha;
    private float mIconPaintAlpha;
    private float mBgStrokePaintAlpha;

    /**
     * These are recomputed on every draw as mBgInitialRadius * mBgScale * mBgScaleRadius, and the
     * X and Y values are always equal.
     */
    private float mBgRadiusX;
    private float mBgRadiusY;

    // Floating window drawing
    private float mFloatingWidth;
    private float mFloatingHeight;
    private float mFinalFloatingWidth;
    private float mFinalFloatingHeight;

    // Mid window drawing
    private float mMidWidth;
    private float mMidHeight;

    // Split-screen drawing
    private float mSplitWidth;
    private float mSplitHeight;
    // Width and height of the current live view
    private float mWidth;
    private float mHeight;

    // Horizontal and vertical offset of the margin, and support the margin translation animation
    private float mMarginTransX;
    private float mMarginTransY;

    private ScaleType mScaleType;
    private LayoutType mLayoutType;

    private Bitmap mIconBitmap;
    private Paint mBgPaint;
    private Paint mIconPaint;
    private boolean mIsLandscape;

    // Is full split-screen is landscape
    private boolean mIsFullSplitScreenIsLandscape = false;
    /**
     * The method reference is held in a field so that the same instance is passed to register and
     * to unregister.
     */
    private RotationChangeListener mRotationChangeListener = this::onRotationChange;
    private Paint mBgStrokePaint;
    private float mBgStrokeWidth;

    public OscarIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OscarIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // initParams must run before initPaint, because the stroke paint reads mBgStrokeWidth,
        // which initParams loads.
        initAnimationAttr();
        initParams();
        initPaint();
    }

    /**
     * Initialize each property control in the animation
     */
    public final void initAnimationAttr() {
        // Both scales start at 0.2, so the background and the icon begin at a fifth of their
        // resource size.
        mBgScale = 0.2f;
        mIconScale = 0.2f;
        mScaleType = ScaleType.CENTER;
        mBgScaleX = 1;
        mBgScaleY = 1;
        mBgScaleRadius = 1;
        mMarginTransX = 0;
        mMarginTransY = 0;
        mBgPaintAlpha = 0.0f;
        mIconPaintAlpha = 0.0f;
        mBgStrokePaintAlpha = 0.0f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is paired with the removal in onDetachedFromWindow.
        OscarWindowMgr.getInstance().registerRotationListener(mRotationChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OscarWindowMgr.getInstance().unregisterRotationListener(mRotationChangeListener);
    }

    private void initParams() {
        Resources resource = getContext().getResources();
        // Read the margins, sizes and radii from the resources
        mDefaultMarginHorizontal = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_icon_margin);
        mInitialBgWidth = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_bg_width);
        mInitialBgHeight = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_bg_height);
        mInitialIconRadius = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_icon_radius);
        mFloatingBgFinalRadius = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_floating_radius);
        mMidBgFinalRadius = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_mid_radius);
        mSplitBgFinalRadius = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_split_radius);
        mFloatingMargin = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_floating_margin);
        mInitMarginTop = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_init_top_margin);
        mBgStrokeWidth = (float) resource.getDimensionPixelSize(R.dimen.one_step_window_bg_stroke_width);
        // The initial radius is half the background width, so an unscaled background whose height
        // equals its width is drawn as a circle.
        mBgInitialRadius = mInitialBgWidth / 2.0f;
        mLayoutType = LayoutType.TOP_LEFT;
        mIsLandscape = false;

        // The screen's short and long sides are taken regardless of orientation, and on foldables
        // the main-screen dimensions replace them.
        Point p = CellNumCalculator.getScreenSize(LauncherApplication.getActiveInstance(), false, true);
        float screenHeight = Math.min(p.x, p.y);
        float screenWidth = Math.max(p.x, p.y);
        if (FoldDeviceManager.isFoldable()) {
            screenHeight = Math.min(FoldableState.getScreenFoldMainHeight(), FoldableState.getScreenFoldMainWidth());
            screenWidth = Math.max(FoldableState.getScreenFoldMainHeight(), FoldableState.getScreenFoldMainWidth());
        }

        // The floating window starts at a fraction of the long side with a 0.5625 width-to-height
        // ratio. On a phone, a 2400 px long side gives 672 high by 378 wide, and a 1080 px short
        // side gives a final size of 324 wide by 576 high. Pads set only the starting size here.
        if(Utilities.isPad()) {
            mFloatingHeight = screenWidth * 0.21f;
            mFloatingWidth = mFloatingHeight * 0.5625f;
        }else {
            mFloatingHeight = screenWidth * 0.28f;
            mFloatingWidth = mFloatingHeight * 0.5625f;
            mFinalFloatingWidth = screenHeight * 0.3f;
            mFinalFloatingHeight = mFinalFloatingWidth / 0.5625f;
        }

        // Sizes and margins are computed for the current rotation, so onMeasure has values before
        // the first layout.
        updateLayoutParams(getDeviceRotation());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are not consulted; the dimensions come from mWidth and mHeight, which
        // updateLayoutParams sets.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) mHeight, MeasureSpec.EXACTLY));
    }

    private void initPaint() {
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        // The real alpha is set in onDraw on each frame from the animated fractions, so the alpha
        // of 0 here only hides the paint until then.
        mBgPaint.setColor(0xDCDFE6);
        mBgPaint.setAlpha(0);
        mBgPaint.setStyle(Paint.Style.FILL);
        mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIconPaint.setAlpha(0);
        mBgStrokePaint = new Paint();
        mBgStrokePaint.setAntiAlias(true);
        mBgStrokePaint.setColor(0xFFFFFF);
        mBgStrokePaint.setAlpha(0);
        mBgStrokePaint.setStyle(Paint.Style.STROKE);
        mBgStrokePaint.setStrokeWidth(mBgStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null canvas is returned on without any drawing.
        if (canvas == null) {
            return;
        }
        super.onDraw(canvas);

        // The background size is the resource size times the per-axis scale times the overall
        // scale. For example, width 200 with mBgScaleX 1 and mBgScale 0.2 is drawn 40 px wide.
        mBgWidth = mInitialBgWidth * mBgScaleX * mBgScale;
        mBgHeight = mInitialBgHeight * mBgScaleY * mBgScale;

        float left;
        float top;

        // With CENTER, a background 100 high that is scaled to 20 gets a top of 50 - 10 plus the
        // margins, so it stays centered on the unscaled box. FOLLOW_LAYOUT instead pins its top
        // edge to the margin.
        if (mScaleType == ScaleType.CENTER) {
            left = getBgCenterX() - mBgWidth / 2;
            top = mInitialBgHeight / 2.0f - mBgHeight / 2.0f + mAdjustMarginTop + mMarginTransY;
        } else {
            left = getBgLeft();
            top = mAdjustMarginTop + mMarginTransY;
        }

        float right = left + mBgWidth;
        float bottom = top + mBgHeight;
        RectF rectF = new RectF(left, top, right, bottom);

        mBgRadiusX = mBgInitialRadius * mBgScale * mBgScaleRadius;
        mBgRadiusY = mBgRadiusX;
        // Each fraction is turned into a 0–255 alpha, so 0.5 gives (int) 127.5 = 127.
        mBgPaint.setAlpha(DataProcessUtil.getMinValue((int) (mBgPaintAlpha * 255), 255));
        canvas.drawRoundRect(rectF, mBgRadiusX, mBgRadiusY, mBgPaint);

        // The stroke uses the same rectangle and radii as the fill and is drawn after it, so it
        // outlines the fill.
        mBgStrokePaint.setAlpha(DataProcessUtil.getMinValue((int) (mBgStrokePaintAlpha * 255), 255));
        canvas.drawRoundRect(rectF, mBgRadiusX, mBgRadiusY, mBgStrokePaint);

        if (mIconBitmap != null) {
            // The icon is a square of side 2 * mIconRadius, centered in the background rectangle
            // and scaled separately from it through mIconScale.
            mIconRadius = mInitialIconRadius * mIconScale;
            float centerX = (left + right) / 2;
            float centerY = (top + bottom) / 2;
            RectF iconRectF = new RectF(centerX - mIconRadius, centerY - mIconRadius, centerX + mIconRadius,
                    centerY + mIconRadius);
            mIconPaint.setAlpha(DataProcessUtil.getMinValue((int) (mIconPaintAlpha * 255), 255));
            canvas.drawBitmap(mIconBitmap, null, iconRectF, mIconPaint);
        }
    }

    /**
     * This gives the left edge for FOLLOW_LAYOUT and uses the current scaled width, so TOP_RIGHT
     * keeps the right edge mMarginRight from the view edge as the background grows. A null layout
     * type yields 0.
     */
    private float getBgLeft() {
        if (mLayoutType == LayoutType.TOP_LEFT) {
            return mMarginLeft + mMarginTransX;
        } else if (mLayoutType == LayoutType.TOP_CENTER) {
            return (mWidth - mBgWidth) / 2 + mMarginTransX;
        } else if (mLayoutType == LayoutType.TOP_RIGHT) {
            return mWidth - mBgWidth - mMarginRight + mMarginTransX;
        }

        return 0;
    }

    /**
     * This gives the center for CENTER mode and uses the unscaled width, so scaling never moves
     * the center. TOP_CENTER uses the view's horizontal middle.
     */
    private float getBgCenterX() {
        if (mLayoutType == LayoutType.TOP_LEFT) {
            return mInitialBgWidth / 2 + mMarginLeft + mMarginTransX;
        } else if (mLayoutType == LayoutType.TOP_CENTER) {
            return mWidth / 2;
        } else if (mLayoutType == LayoutType.TOP_RIGHT) {
            return mWidth - mInitialBgWidth / 2 - mMarginRight + mMarginTransX;
        }

        return 0;
    }

    public void setIconScale(float scale) {
        mIconScale = scale;
        invalidate();
    }

    public void setBgScale(float scale) {
        // An unchanged value returns early, which skips a redundant invalidate.
        if (mBgScale == scale) {
            return;
        }

        mBgScale = scale;
        invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        invalidate();
    }

    public void setBgScaleX(float scale) {
        mBgScaleX = scale;
        invalidate();
    }

    public void setBgScaleY(float scale) {
        mBgScaleY = scale;
        invalidate();
    }

    public void setMarginTransX(float transX) {
        mMarginTransX = transX;
        invalidate();
    }

    public void setMarginTransY(float transY) {
        mMarginTransY = transY;
        invalidate();
    }

    /**
     * Update the orientation; when it changes, the floating window width and height are swapped.
     *
     * @param isLandscape Find whether the current screen is horizontal.
     */
    public void setLandscape(boolean isLandscape) {
        // The swap happens only on a real change, so repeated calls with the same value cannot
        // flip the floating dimensions twice.
        if (mIsLandscape == isLandscape) {
            return;
        }

        mIsLandscape = isLandscape;
        updateDisplay();
    }

    /**
     * Set whether the full split screen is laid out in landscape and recompute the layout params, which decide
     * mSplitWidth and mSplitHeight.
     *
     * @param isLandscape whether the full split screen is landscape
     */
    public void setSplitScreenLandscape(boolean isLandscape) {
        // The landscape split layout takes effect only when the display behaves like a pad.
        mIsFullSplitScreenIsLandscape = FoldDeviceManager.isDisplayLikePad() && isLandscape;

        updateLayoutParams(getDeviceRotation());
    }

    /**
     * Obtain the rotation of the device.
     *
     * @return Obtain the rotation of the device
     */
    private int getDeviceRotation() {
        // This falls back to ROTATION_0 when no launcher, window manager or display is available.
        if (Launcher.getLauncher() == null) {
            return Surface.ROTATION_0;
        }
        WindowManager wm = Launcher.getLauncher().getWindowManager();
        if (wm != null && wm.getDefaultDisplay() != null) {
            return DisplayRotationListener.changeRotation(wm.getDefaultDisplay().getRotation());
        }

        return Surface.ROTATION_0;
    }

    private void onRotationChange(int rotation) {
        updateLayoutParams(rotation);
    }

    /**
     * Update the layout params when the notch switch changes.
     */
    public void onNotchSwitchChanged() {
        updateLayoutParams(getDeviceRotation());
    }

    /**
     * By default the split area halves the height in landscape split and halves the width
     * otherwise. The mid area is always half the width and the full height.
     */
    private void updateLayoutParams(int rotation) {
        Point size = Utils.getScreenSizeByRotation(rotation);
        mWidth = size.x;
        mHeight = size.y;
        if (mIsFullSplitScreenIsLandscape) {
            mSplitHeight = mHeight / 2.0f;
            mSplitWidth = mWidth;
        } else {
            mSplitHeight = mHeight;
            mSplitWidth = mWidth / 2.0f;
        }

        mMidWidth = mWidth / 2.0f;
        mMidHeight = mHeight;

        // The top margin is 6% of the screen height for this rotation; for example, 2400 gives
        // 144.
        mDefaultMarginTop = 0.06f * size.y;
        mMarginLeft = mDefaultMarginHorizontal;
        mMarginRight = mDefaultMarginHorizontal;
        boolean isPadLayout = FoldDeviceManager.isDisplayLikePad() && !FoldDeviceManager.isGlobalFullDisplayMode();
        mAdjustMarginTop = mDefaultMarginTop;
        Context context = getContext();
        // Pad layouts and portrait rotations subtract the title bar height from the top margin. In
        // portrait on a non-pad layout, the split halves also stack below the title bar and
        // override the earlier choice; for example, height 2400 with a 100 px title bar gives a
        // split height of 1150.
        if (isPadLayout || rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            float tittleBarHeight = Utils.getTitleBarHeight(context);
            mAdjustMarginTop = mDefaultMarginTop - tittleBarHeight;
            if (!isPadLayout) {
                mSplitHeight = (mHeight - tittleBarHeight) / 2.0f;
                mSplitWidth = mWidth;
            }
        }

        // The notch height is added only for the notch kinds tested here, and only in the
        // rotations that isCalcNotch accepts.
        if (isCalcNotch(isPadLayout, rotation)) {
            HwNotchUtils hwNotchUtils = HwNotchUtils.getInstance(context);
            if (hwNotchUtils.isRunwayNotch() || hwNotchUtils.isRightNotch() || hwNotchUtils.isCenterNotch() ||
                    hwNotchUtils.isDisplayNotchSwitchOpen()) {
                mAdjustMarginTop += hwNotchUtils.getNotchHeight();
            }
        }

        // This requests a layout so that onMeasure picks up the new mWidth and mHeight.
        requestLayout();
    }

    /**
     * ROTATION_0 always counts, ROTATION_180 counts only outside a pad layout, and no other
     * rotation counts.
     */
    private boolean isCalcNotch(boolean isPadLayout, int rotation) {
        if (rotation == Surface.ROTATION_0) {
            return true;
        }
        return !isPadLayout && rotation == Surface.ROTATION_180;
    }

    private void updateDisplay() {
        // The starting and final floating sizes swap width and height as a pair, so both keep the
        // same aspect ratio in the new orientation.
        float temp = mFloatingWidth;
        mFloatingWidth = mFloatingHeight;
        mFloatingHeight = temp;
        temp = mFinalFloatingWidth;
        mFinalFloatingWidth = mFinalFloatingHeight;
        mFinalFloatingHeight = temp;
    }

    public float getAdjustMarginTop() {
        return mAdjustMarginTop;
    }

    public float getBgInitialRadius() {
        return mBgInitialRadius;
    }

    public float getBgPaintAlpha() {
        return mBgPaintAlpha;
    }

    public float getBgScale() {
        return mBgScale;
    }

    public float getBgScaleRadius() {
        return mBgScaleRadius;
    }

    public float getBgScaleX() {
        return mBgScaleX;
    }

    public float getBgScaleY() {
        return mBgScaleY;
    }

    public float getBgStrokePaintAlpha() {
        return mBgStrokePaintAlpha;
    }

    public float getDefaultMarginHorizontal() {
        return mDefaultMarginHorizontal;
    }

    public float getDefaultMarginTop() {
        return mDefaultMarginTop;
    }

    public float getFinalFloatingHeight() {
        return mFinalFloatingHeight;
    }

    public float getFinalFloatingWidth() {
        return mFinalFloatingWidth;
    }

    public float getFloatingBgFinalRadius() {
        return mFloatingBgFinalRadius;
    }

    public float getFloatingHeight() {
        return mFloatingHeight;
    }

    public float getFloatingMargin() {
        return mFloatingMargin;
    }

    public float getFloatingWidth() {
        return mFloatingWidth;
    }

    public float getIconPaintAlpha() {
        return mIconPaintAlpha;
    }

    public float getIconScale() {
        return mIconScale;
    }

    public float getInitMarginTop() {
        return mInitMarginTop;
    }

    public float getInitialBgHeight() {
        return mInitialBgHeight;
    }

    public float getInitialBgWidth() {
        return mInitialBgWidth;
    }

    public float getMarginTransX() {
        return mMarginTransX;
    }

    public float getMarginTransY() {
        return mMarginTransY;
    }

    public float getMidBgFinalRadius() {
        return mMidBgFinalRadius;
    }

    public float getMidHeight() {
        return mMidHeight;
    }

    public float getMidWidth() {
        return mMidWidth;
    }

    public float getSplitBgFinalRadius() {
        return mSplitBgFinalRadius;
    }

    public float getSplitHeight() {
        return mSplitHeight;
    }

    public float getSplitWidth() {
        return mSplitWidth;
    }

    /**
     * These setters only store the value and do not invalidate. The value shows on the next
     * redraw, which some other setter or invalidate must trigger.
     */
    public void setBgPaintAlpha(float progress) {
        mBgPaintAlpha = progress;
    }

    public void setBgScaleRadius(float progress) {
        mBgScaleRadius = progress;
    }

    public void setBgStrokePaintAlpha(float progress) {
        mBgStrokePaintAlpha = progress;
    }

    public void setIconBitmap(Bitmap bitmap) {
        mIconBitmap = bitmap;
    }

    public void setIconPaintAlpha(float progress) {
        mIconPaintAlpha = progress;
    }

    public void setLayoutType(LayoutType type) {
        mLayoutType = type;
    }

    /**
     * CENTER keeps the background centered on its unscaled box as it scales, and FOLLOW_LAYOUT
     * aligns it to the anchored edge so that it grows away from that edge.
     */
    public enum ScaleType {
        CENTER,
        FOLLOW_LAYOUT
    }

    /**
     * This is the horizontal anchor that getBgLeft and getBgCenterX use, and every anchor is at
     * the top margin.
     */
    public enum LayoutType {
        TOP_LEFT,
        TOP_RIGHT,
        TOP_CENTER
    }
}
