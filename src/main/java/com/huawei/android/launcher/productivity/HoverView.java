/*
 * Draws a hardware-layered copy of an icon bitmap on the DragLayer, with a radial-gradient
 * highlight over it, and scales it up on show and back down on exit. The constructor reads edit
 * mode, folder and orientation state once and builds both animators. show adds and positions the
 * view, creates the gradient and posts the enter animation. move sets the light offset, which
 * onDraw applies to the gradient, redrawing every 50 ms. cancelAnimation stops the enter animation
 * and either clears the global hover state or posts the exit animation. The exit animation's end
 * removes the view and restores the source view.
 */
package com.huawei.android.launcher.productivity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FolderAddButton;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

/**
 * 悬浮效果布局
 */
public class HoverView extends View {
    /**
     * One interpolator shared by the enter and exit animators of every instance.
     */
    private static final Interpolator INTERPOLATOR = new CubicBezierInterpolator(0.2f, 0f, 0.2f, 1f);

    // 控制悬浮窗出现动画
    private ValueAnimator mEnterAnim;

    // 控制悬浮窗消失动画
    private ValueAnimator mExitAnim;

    private DragLayer mDragLayer = null;

    // 控制HoverVIew绘制
    private Paint mPaint;

    // 被绘制的bitmap
    private Bitmap mIconBitmap;

    /**
     * Created in show; until then mGradientMatrix is null, so onDraw skips the gradient step.
     */
    private RadialGradient mRadialGradient = null;

    private int mTranslateX = 0;

    private int mTranslateY = 0;

    private Paint mPaintLight = null;

    // radialGradient移动
    private Matrix mGradientMatrix;

    /**
     * Set by cancelAnimation to stop drawing the highlight and reset by show.
     */
    private boolean mIsCancelAnim = false;

    // 用来区分图标的样式，文件夹和普通图标ui样式有区别
    private boolean mIsShortcutIcon = false;

    /**
     * Pointer offset from the long-click point, written by move and read by onDraw.
     */
    private int[] mShowLightLoc = new int[2];

    /**
     * Replaced by the workspace's final scale factor when the launcher is in edit mode.
     */
    private float mEditModeScale = 0.8f;

    private float mEditModeFolderIconScale = 0.56f;

    private boolean mIsEditMode = false;

    private boolean mIsFolderApplication = false;

    private boolean mIsLandscape = false;

    private View mSrcView;

    private static final float INITIAL_SCALE_X = 1.15f;

    /**
     * The 0.15 growth beyond full size, used as the step factor in both edit-mode formulas.
     */
    private static final float INITIAL_SCALE_Y = INITIAL_SCALE_X - 1.0f;

    private static final int RADIAL_GRADIENT_INTERRUPT_DELAY_TIME = 50;

    private static final int ANIMAT_DURITION_TIME = 250;

    public HoverView(Launcher launcher, Bitmap bitmap, float initialScale, boolean isShortcutIcon, View srcView) {
        super(launcher);
        mDragLayer = launcher.getDragLayer();

        LauncherGenericMotionListener genericMotionListener = LauncherGenericMotionListener.getInstance();
        mIsFolderApplication = genericMotionListener.isInFolder() && !CardFolderUtils.isInCardFolder(
                genericMotionListener.getCurrentHoverView());
        mIsLandscape = Utilities.isLandscape(launcher);
        if (launcher.isInEditMode()) {
            mIsEditMode = true;
            mEditModeScale = launcher.getWorkspace().getFinalScaleFactor();
            if (mIsFolderApplication && mIsLandscape) {
                mEditModeScale = mEditModeFolderIconScale;
            }

            // Example: bitmap width 100 and scale 0.8 give translateX 10, so the pivot moves from
            // 50 to 60.
            if (CardFolderUtils.isInCardFolder(srcView)) {
                float translateX = (bitmap.getWidth() * (1 - mEditModeScale)) / 2;
                float translateY = (bitmap.getHeight() * (1 - mEditModeScale)) / 2;
                setPivotX(bitmap.getWidth() / 2f + translateX);
                setPivotY(bitmap.getHeight() / 2f + translateY);
            }
        }

        setScaleX(initialScale);
        setScaleY(initialScale);
        initEnterAnim(initialScale);
        initExitAnim(initialScale);
        listenExitAnimState();

        mIconBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // onMeasure ignores the spec and uses the bitmap size, so one UNSPECIFIED spec serves both
        // axes.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, widthSpec);

        // remove switches this layer off again.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mPaintLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIsShortcutIcon = isShortcutIcon;
        mSrcView = srcView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mIconBitmap.getWidth(), mIconBitmap.getHeight());
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cancelling without an exit animation clears the hover state. remove(true) then posts the
        // detach, and the icon is shown again.
        cancelAnimation(false);
        remove(true);
        LauncherGenericMotionListener.getInstance().showIcon();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
        }
        canvas.drawBitmap(mIconBitmap, 0, 0, mPaint);
        if (mGradientMatrix != null) {
            mTranslateX = mShowLightLoc[0];
            mTranslateY = mShowLightLoc[1];
            mGradientMatrix.setTranslate(mTranslateX, mTranslateY);
            mRadialGradient.setLocalMatrix(mGradientMatrix);
            // Each draw schedules another one 50 ms later, so the gradient follows move() while
            // the view is drawn.
            postInvalidateDelayed(RADIAL_GRADIENT_INTERRUPT_DELAY_TIME);
        }
        // After cancelAnimation the plain bitmap is still drawn, but without the highlight.
        if (!mIsCancelAnim) {
            drawHighLightAnim(canvas);
        }
    }

    private static final int ICON_SPACE_SIZE = 8;

    private static final float ICON_CORNER_RADIUS = 26;

    private void drawHighLightAnim(Canvas canvas) {
        // Shortcut icons get a circle inset by 8 pixels, e.g. width 120 gives radius 52; other
        // icons get a rounded rectangle with the same inset and corner radius 26.
        if (mIsShortcutIcon) {
            canvas.drawCircle(mIconBitmap.getWidth() / 2f, mIconBitmap.getHeight() / 2f,
                    (mIconBitmap.getWidth() - ICON_SPACE_SIZE * 2) / 2f, mPaintLight);
        } else {
            canvas.drawRoundRect(ICON_SPACE_SIZE, ICON_SPACE_SIZE,
                    mIconBitmap.getWidth() - ICON_SPACE_SIZE, mIconBitmap.getHeight() - ICON_SPACE_SIZE,
                    ICON_CORNER_RADIUS, ICON_CORNER_RADIUS, mPaintLight);
        }
    }

    /**
     * show HoverView, from small to big.
     */
    public void show(int[] location) {
        if (location == null) {
            Logger.warn("HoverView ", "Null location when show.");
            return;
        }

        // The view is detached first because addView fails for a child that already has a parent.
        if (getParent() != null) {
            mDragLayer.removeView(this);
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // While a popup is showing, the view goes one index below the current last child instead
        // of on top.
        if (PopupContainerWithArrow.isShowing(launcher)) {
            mDragLayer.addView(this, mDragLayer.getChildCount() - 1);
        } else {
            mDragLayer.addView(this);
        }

        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.width = mIconBitmap.getWidth();
        lp.height = mIconBitmap.getHeight();
        // In edit mode the position shifts up and left by a fixed offset: 33 for folder apps in
        // landscape, 14 otherwise.
        if (mIsEditMode) {
            if (mIsFolderApplication && mIsLandscape) {
                int showOffsetSize = 33;
                lp.setX(location[0] - showOffsetSize);
                lp.setY(location[1] - showOffsetSize);
            } else {
                int showOffsetSize = 14;
                lp.setX(location[0] - showOffsetSize);
                lp.setY(location[1] - showOffsetSize);
            }
        } else {
            lp.setX(location[0]);
            lp.setY(location[1]);
        }
        lp.setIsCustomPosition(true);
        setLayoutParams(lp);

        mIsCancelAnim = false;
        // set RadialGradient, paint bg
        mRadialGradient = new RadialGradient(0, 0, mIconBitmap.getWidth() / 2f,
                getContext().getColor(R.color.hover_animutils_highLight_color),
                getContext().getColor(R.color.hover_animutils_edge_color), Shader.TileMode.CLAMP);
        mPaintLight.setShader(mRadialGradient);
        mGradientMatrix = new Matrix();
        // Posted so the enter animation starts after the view is attached and laid out.
        post(() -> mEnterAnim.start());
    }

    /**
     * @param targetLoc 位置坐标
     * @param longClickedLoc 静态数据
     */
    public void move(int[] targetLoc, int[] longClickedLoc) {
        if (targetLoc == null || longClickedLoc == null) {
            Logger.warn("HoverView ", "Null location when move.");
        } else {
            // move HoverView, location is the moved target loc
            mShowLightLoc[0] = targetLoc[0] - longClickedLoc[0];
            mShowLightLoc[1] = targetLoc[1] - longClickedLoc[1];
            mDragLayer.requestLayout();
        }
    }

    /**
     * remove HoverView
     */
    public void remove(boolean animate) {
        // Drops the hardware layer and cancels the exit animator. Only animate true posts removal
        // from the DragLayer; with false the view stays attached.
        setLayerType(LAYER_TYPE_NONE, null);
        mExitAnim.cancel();
        if (animate) {
            mDragLayer.post(() -> {
                mDragLayer.removeView(HoverView.this);
            });
        } else {
            return;
        }
    }

    /**
     * 取消动画效果
     *
     * @param runExitAnimation 是否需要执行退出动画效果
     */
    public void cancelAnimation(boolean runExitAnimation) {
        if (mEnterAnim == null) {
            return;
        }

        // The highlight stops at the next draw, whether or not the exit animation runs.
        mIsCancelAnim = true;
        mEnterAnim.cancel();
        if (!runExitAnimation) {
            ProductivityFocusUtilities.setHoverState(false);
        } else {
            post(() -> mExitAnim.start());
        }
    }

    /*
     * 初始化放大动画
     */
    private void initEnterAnim(final float initialScale) {
        // Progress 0 to 1. Outside edit mode the scale runs from initialScale to 1.15, e.g. 1.0 at
        // progress 0.5 gives 1.075. In edit mode it runs from mEditModeScale up to 1.15 times it,
        // e.g. 0.8 to 0.92.
        mEnterAnim = LauncherAnimUtils.ofFloat(new float[] {0.0f, 1.0f});
        mEnterAnim.setDuration(ANIMAT_DURITION_TIME);
        mEnterAnim.setInterpolator(INTERPOLATOR);
        mEnterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    Logger.warn("HoverView ", "initEnterAnim onAnimationUpdate animation is null");
                    return;
                }
                float progress = ((Float) animation.getAnimatedValue()).floatValue();
                float animatedScaleX;
                if (mIsEditMode) {
                    animatedScaleX =
                            mEditModeScale * (1.0f + INITIAL_SCALE_Y * progress);
                } else {
                    animatedScaleX = initialScale + (INITIAL_SCALE_X - initialScale) * progress;
                }
                setScaleX(animatedScaleX);
                setScaleY(animatedScaleX);
                // A detached view stops its own animation so no further layouts are requested.
                if (getParent() == null) {
                    // if the parent is null, we need to cancel the animation,too.
                    animation.cancel();
                } else {
                    mDragLayer.requestLayout();
                }
            }
        });
    }

    /*
     * 初始化缩小动画
     */
    private void initExitAnim(final float initialScale) {
        // Mirrors the enter animation: outside edit mode the scale runs from 1.15 back to
        // initialScale, and in edit mode from 0.92 to 0.8 when mEditModeScale is 0.8.
        mExitAnim = LauncherAnimUtils.ofFloat(new float[] {0.0f, 1.0f});
        mExitAnim.setDuration(ANIMAT_DURITION_TIME);
        mExitAnim.setInterpolator(INTERPOLATOR);
        mExitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                float progress = ((Float) animation.getAnimatedValue()).floatValue();
                float animatedScaleX;
                if (mIsEditMode) {
                    animatedScaleX =
                            mEditModeScale * (INITIAL_SCALE_X - INITIAL_SCALE_Y * progress);
                } else {
                    animatedScaleX =
                            INITIAL_SCALE_X - progress * (INITIAL_SCALE_X - initialScale);
                }
                setScaleX(animatedScaleX);
                setScaleY(animatedScaleX);
                if (getParent() == null) {
                    // if the parent is null, we need to cancel the animation,too.
                    animation.cancel();
                } else {
                    mDragLayer.requestLayout();
                }
            }
        });
    }

    private void listenExitAnimState() {
        mExitAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a normal end detaches the view and restores the source; a cancel just
                // clears the hover state.
                ProductivityFocusUtilities.setHoverState(false);
                mDragLayer.removeView(HoverView.this);
                showTranslucentSrcView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ProductivityFocusUtilities.setHoverState(false);
            }
        });
    }

    /**
     * A folder add button is shown again through the focus utilities, and a folder icon has its
     * return-home flag cleared.
     */
    private void showTranslucentSrcView() {
        if (mSrcView instanceof FolderAddButton) {
            ProductivityFocusUtilities.showFolderAddIcon(Launcher.getLauncher(), (FolderAddButton) mSrcView);
        }

        if (mSrcView instanceof FolderIcon) {
            ((FolderIcon) mSrcView).setReturnHomeIsDoing(false);
        }
    }
}
