/*
 * Draws a floating copy of a launcher icon above the drag layer while an app opens or closes, so
 * the icon can move and grow between its home-screen position and the app window.
 * getFloatingIconView takes a view from the launcher's view cache, resets it, loads the icon
 * drawable, places it over the original icon and adds it with a companion ListenerView. A
 * transition animator then calls update() each frame with target rectangles and reports start and
 * end through the animator listener methods. At the end, mEndRunnable removes the view and returns
 * it to the cache, first fading the original icon back in when closing. Adaptive icons are split
 * into background and foreground layers, and the foreground gets a spring-driven parallax offset.
 */
package com.huawei.android.launcher.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.graphics.IconShape;
import com.huawei.android.launcher.quickstep.util.SystemShortcut;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.define.MinMaxPairF;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;

public class FloatingIconView extends View implements ValueAnimator.AnimatorListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Shared scratch rectangle reused by doUpdateAdaptiveIcon and setBackgroundDrawableBounds to
     * avoid allocating per frame; its contents are overwritten by the next caller, so nothing may
     * keep a reference to it.
     */
    private static final Rect TMP_RECT = new Rect();
    private static final RectF TMP_RECT_F = new RectF();
    private static final Object[] TMP_OBJ_ARRAY = new Object[1];
    /**
     * Spring property for the foreground's vertical parallax offset; the setter invalidates so
     * each spring step is redrawn by draw().
     */
    private static final FloatPropertyCompat<FloatingIconView> FG_TRANS_Y_PROPERTY = new FloatPropertyCompat<FloatingIconView>("FloatingViewFgTransY") {
        public float getValue(FloatingIconView view) {
            return view.mFgTransY;
        }

        public void setValue(FloatingIconView view, float value) {
            view.mFgTransY = value;
            view.invalidate();
        }
    };
    private static final FloatPropertyCompat<FloatingIconView> FG_TRANS_X_PROPERTY = new FloatPropertyCompat<FloatingIconView>("FloatingViewFgTransX") {
        public float getValue(FloatingIconView view) {
            return view.mFgTransX;
        }

        public void setValue(FloatingIconView view, float value) {
            view.mFgTransX = value;
            view.invalidate();
        }
    };
    /**
     * Exposes a drawable's 0..255 alpha as an animatable property, used to fade the badge in and
     * to zero it before the fade starts.
     */
    private static final Property<Drawable, Integer> DRAWABLE_ALPHA = new Property<Drawable, Integer>(Integer.TYPE, "drawableAlpha") {
        public Integer get(Drawable object) {
            return Integer.valueOf(object.getAlpha());
        }

        public void set(Drawable object, Integer value) {
            object.setAlpha(value.intValue());
        }
    };
    private static final Object LOCK = new Object();
    /**
     * Hand-off slot filled by fetchIcon and consumed (then cleared) by the next
     * getFloatingIconView, so a prefetched icon is used at most once.
     */
    private static IconLoadResult sIconLoadResult;
    private final int mBlurSizeOutline;
    private Drawable mBackground;
    private Drawable mBadge;
    private Path mClipPath;
    private Runnable mEndRunnable;
    private AnimatorSet mFadeAnimatorSet;
    private final SpringAnimation mFgSpringX;
    private final SpringAnimation mFgSpringY;
    private float mFgTransX;
    private float mFgTransY;
    private Drawable mForeground;
    /**
     * Shared with the icon loader: the loader fills the drawables and may run the onIconLoaded
     * callback that this view registers.
     */
    private IconLoadResult mIconLoadResult;
    private boolean mIsOpening;
    private boolean mIsRtl;
    private CancellationSignal mLoadIconSignal;
    private ListenerView mListenerView;
    private final Launcher mLauncher;
    private View mOriginalIcon;
    /**
     * The caller's rectangle passed to getFloatingIconView; matchPositionOf and onGlobalLayout
     * keep it equal to the view's current placement.
     */
    private RectF mPositionOut;
    private ValueAnimator mRevealAnimator;
    private float mRotation;
    private int mSavePoint;
    /**
     * Corner radius in the view's unscaled coordinates: update() divides the task radius by the
     * current scale.
     */
    private float mTaskCornerRadius;
    /**
     * Icon-sized rectangle shrunk by the icon shape's normalization scale; it is the starting
     * shape of the reveal animator.
     */
    private final Rect mStartRevealRect = new Rect();
    private final Rect mEndRevealRect = new Rect();
    private final Rect mOutline = new Rect();
    /**
     * Icon size in view coordinates before setAdaptiveIcon stretches the layout params; later
     * background and foreground bounds are derived from it.
     */
    private final Rect mFinalDrawableBounds = new Rect();
    private boolean mIsVerticalBarLayout = false;
    private boolean mIsAdaptiveIcon = false;

    public FloatingIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mLauncher = Launcher.getLauncher(context);
        this.mBlurSizeOutline = getResources().getDimensionPixelSize(R.dimen.blur_size_medium_outline);
        this.mListenerView = new ListenerView(context, attrs);
        // Both parallax springs use damping 0.75 and stiffness 200, so the foreground overshoots
        // slightly and settles behind the moving icon.
        this.mFgSpringX = new SpringAnimation(this, FG_TRANS_X_PROPERTY).setSpring(new SpringForce().setDampingRatio(0.75f).setStiffness(200.0f));
        this.mFgSpringY = new SpringAnimation(this, FG_TRANS_Y_PROPERTY).setSpring(new SpringForce().setDampingRatio(0.75f).setStiffness(200.0f));
        this.mIsRtl = RtlUtil.isRtl(this.mLauncher.getResources());
    }

    /**
     * When closing, the original icon may still move during layout, so a global layout listener is
     * added to follow it, and the rotation helper gets transition request 2.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.mIsOpening) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            this.mLauncher.getRotationHelper().setCurrentTransitionRequest(2);
        }
    }

    /**
     * Removes the layout listener added on attach so a detached, cached view no longer reacts to
     * layout passes.
     */
    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * With hideBase the progress is stretched over a range of 10, so the reveal reaches 1 after a
     * tenth of the progress (progress 0.05 gives 0.5); without it, revealProgress is the progress
     * clamped to 0..1. Negative progress counts as 0.
     */
    private void doUpdateAdaptiveIcon(RectF adaptiveRect, float progress, boolean hideBase, float finalHeight, PointF finalPos) {
        float revealRange = hideBase ? 10.0f : 1.0f;
        float revealProgress = AnimationUtil.boundToRange(AnimationUtil.mapToRange(Math.max(0.0f, progress), new MinMaxPairF(0.0f, 1.0f), new MinMaxPairF(0.0f, revealRange), Interpolators.LINEAR), 0.0f, 1.0f);
        if (!hideBase && progress >= 0.0f) {
            // The reveal animator is created once, started and paused at once, and then driven by
            // hand through setCurrentFraction; its end listener clears the field so a later call
            // builds a new one.
            if (this.mRevealAnimator == null) {
                this.mRevealAnimator = (ValueAnimator) IconShape.getShape().createRevealAnimator(this, this.mStartRevealRect, this.mOutline, this.mTaskCornerRadius, true);
                this.mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        FloatingIconView.this.mRevealAnimator = null;
                    }
                });
                this.mRevealAnimator.start();
                this.mRevealAnimator.pause();
            }
            this.mRevealAnimator.setCurrentFraction(revealProgress);
        }
        // Ratio of the current outline to the icon's final size along the stretched axis, used to
        // scale the background with the outline.
        float scale = (this.mIsVerticalBarLayout ? (float) this.mOutline.width() : (float) this.mOutline.height()) / finalHeight;
        setBackgroundDrawableBounds(scale);
        // When the foreground bounds cannot be reshaped, the foreground is instead moved toward a
        // parallax offset proportional to the icon's translation. For example x 540 in a 1080-wide
        // window targets (int)(0.5*60)=30 px, and y 1170 of 2340 targets (int)(0.5*75)=37 px.
        if (!hideBase || Float.compare(adaptiveRect.width(), 0.0f) == 0 || Float.compare(adaptiveRect.height(), 0.0f) == 0 || this.mForeground == null) {
            // Foreground parallax follows the translation relative to the window size
            this.mFgSpringX.animateToFinalPosition((float) ((int) ((finalPos.x / ((float) this.mLauncher.getWindowWidth())) * 60.0f)));
            this.mFgSpringY.animateToFinalPosition((float) ((int) ((finalPos.y / ((float) this.mLauncher.getWindowHeigth())) * 75.0f)));
            return;
        }
        // Otherwise the foreground bounds follow the aspect ratio of adaptiveRect, starting from
        // the final icon bounds; in portrait they are also shifted up by half the difference
        // between the scaled icon height and the new rect height, so the layer stays centered in
        // the visible part.
        int insetStart = this.mFinalDrawableBounds.height();
        Rect rect = TMP_RECT;
        rect.set(this.mFinalDrawableBounds);
        float ratio = adaptiveRect.width() / adaptiveRect.height();
        if (Utilities.isLandscape(getContext())) {
            GraphicUtil.scaleRectForDirection(rect, 1.0f / ratio, false);
        } else {
            GraphicUtil.scaleRectForDirection(rect, ratio, true);
            rect.offset(0, -(this.mIsVerticalBarLayout ? 0 : ((int) (((float) insetStart) * scale) - rect.height()) / 2));
        }
        this.mForeground.setBounds(rect);
    }

    /**
     * Called per animation frame. Because the pivot is the top-left corner, the view is placed by
     * translating its top-left to the target and then scaling it, and a null positionIn leaves the
     * view unchanged. Adaptive icons are positioned by adaptiveRect instead of positionIn.
     */
    public void update(RectF adaptiveRect, RectF positionIn, float alpha, float progress, float bgRadius) {
        if (positionIn != null) {
            setAlpha(alpha);
            RectF finalPos = positionIn;
            if (this.mIsAdaptiveIcon) {
                finalPos = adaptiveRect;
            }
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp instanceof InsettableFrameLayout.LayoutParams) {
                InsettableFrameLayout.LayoutParams insetsLp = (InsettableFrameLayout.LayoutParams) lp;
                // Translation is measured from the layout margins set in updatePosition. In RTL
                // the left edge is derived from the start margin counted from the right: window
                // 1080, start margin 100, width 200 gives left 780, so a target left of 800 gives
                // transX 20.
                float transX = this.mIsRtl ? finalPos.left - ((float) ((this.mLauncher.getWindowWidth() - insetsLp.getMarginStart()) - getWidth())) : finalPos.left - ((float) insetsLp.leftMargin);
                float transY = finalPos.top - ((float) insetsLp.topMargin);
                setTranslationX(transX);
                setTranslationY(transY);
                float minSize = (float) Math.min(insetsLp.width, insetsLp.height);
                // A zero-sized layout would make the scale below divide by zero, so the frame
                // stops after the translation.
                if (Float.compare(minSize, 0.0f) == 0) {
                    Logger.warn("FloatingIconView ", "Update icon view when lp not visible. lp.width:" + insetsLp.width + " lp.height:" + insetsLp.height);
                    return;
                }
                setPivotX(0.0f);
                setPivotY(0.0f);
                // Uniform scale is the smaller of the width and height ratios to the layout's
                // smaller side, never below 1. For example minSize 150 and a 300x600 target give
                // min(2, 4) = 2.
                float scale = Math.max(1.0f, Math.min(positionIn.width() / minSize, positionIn.height() / minSize));
                updateScale(adaptiveRect, scale);
                this.mTaskCornerRadius = bgRadius / scale;
                if (this.mIsVerticalBarLayout) {
                    // The outline edge is stored unscaled so that, after the view scale is
                    // applied, it matches the target size (600 / 2 = 300 units for a 600 px tall
                    // target at scale 2).
                    this.mOutline.right = (int) (positionIn.width() / scale);
                } else {
                    this.mOutline.bottom = (int) (positionIn.height() / scale);
                }
                if (this.mIsAdaptiveIcon) {
                    // This passes hideBase as true, so doUpdateAdaptiveIcon takes the stretched
                    // reveal range, and the parallax target uses the translation just computed.
                    doUpdateAdaptiveIcon(adaptiveRect, progress, true, minSize, new PointF(transX, transY));
                }
                if (SystemTraceHelper.IS_TRACER_ENABLED) {
                    SystemTraceHelper.traceOnceOnUiThread("launcher:app_open:0:[" + scale + ", " + scale + ", " + transX + ", " + transY + ", " + alpha + "]");
                }
                invalidate();
                invalidateOutline();
            }
        }
    }

    /**
     * Plain icons scale uniformly. Adaptive icons stretch one axis to adaptiveRect's aspect ratio:
     * a 200x100 rect at scale 2 in landscape gives scaleX 200*2/100 = 4 and scaleY 2. An empty
     * adaptiveRect leaves the scale untouched instead of dividing by zero.
     */
    private void updateScale(RectF adaptiveRect, float scale) {
        if (!this.mIsAdaptiveIcon) {
            setScaleX(scale);
            setScaleY(scale);
        } else if (Float.compare(adaptiveRect.width(), 0.0f) == 0 || Float.compare(adaptiveRect.height(), 0.0f) == 0) {
            Logger.warn("FloatingIconView ", "Update adaptive icon view when adaptiveRect not visible.");
        } else if (Utilities.isLandscape(getContext())) {
            setScaleX((adaptiveRect.width() * scale) / adaptiveRect.height());
            setScaleY(scale);
        } else {
            setScaleX(scale);
            setScaleY((adaptiveRect.height() * scale) / adaptiveRect.width());
        }
    }

    /**
     * Cancelling the pending icon load first stops a late icon callback; when closing, it also
     * makes the hidden original icon visible through the cancel listener set in checkIconResult.
     * If no end runnable is left, any reveal animator still running is jumped to its end.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        CancellationSignal cancellationSignal = this.mLoadIconSignal;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        Runnable runnable = this.mEndRunnable;
        if (runnable == null) {
            ValueAnimator valueAnimator = this.mRevealAnimator;
            if (valueAnimator != null) {
                valueAnimator.end();
                return;
            }
            return;
        }
        runnable.run();
    }

    /**
     * A non-empty position is used as given; an empty one is filled with the original icon's
     * bounds. The caller's rectangle is written to in that case.
     */
    private void matchPositionOf(Launcher launcher, View original, boolean isOpening, RectF position) {
        float rotation;
        if (!position.isEmpty()) {
            rotation = 0.0f;
        } else {
            rotation = getLocationBoundsForView(launcher, original, isOpening, position);
        }
        InsettableFrameLayout.LayoutParams lp = new InsettableFrameLayout.LayoutParams(Math.round(position.width()), Math.round(position.height()));
        updatePosition(rotation, position, lp);
        setLayoutParams(lp);
    }

    /**
     * Writes both absolute margins and an RTL-aware start margin; for RTL the start margin is
     * screen width minus the right edge (1080 - 300 = 780). layout() is called directly so the
     * view has its geometry before the next layout pass.
     */
    private void updatePosition(float rotation, RectF position, InsettableFrameLayout.LayoutParams lp) {
        this.mRotation = rotation;
        this.mPositionOut.set(position);
        lp.setIgnoreInsets(true);
        lp.leftMargin = Math.round(position.left);
        lp.topMargin = Math.round(position.top);
        Point screenSize = CellNumCalculator.getScreenSize(this.mLauncher);
        lp.setMarginStart((int) (this.mIsRtl ? ((float) screenSize.x) - position.right : position.left));
        layout((int) position.left, (int) position.top, (int) position.right, (int) position.bottom);
    }

    /**
     * Maps the icon area of a view into drag layer coordinates and writes it to outPos. Deep
     * shortcut views are redirected to their text or icon child and always include transforms;
     * otherwise transforms are ignored unless recursive is true. Every path returns a rotation of
     * 0.
     */
    public static float getLocationBoundsForView(Launcher launcher, View child, boolean recursive, RectF outPos) {
        boolean ignoreTransform = !recursive;
        if (child == null) {
            return 0.0f;
        }
        if (child instanceof DeepShortcutView) {
            child = ((DeepShortcutView) child).getBubbleText();
            ignoreTransform = false;
        } else if (child.getParent() instanceof DeepShortcutView) {
            child = ((DeepShortcutView) child.getParent()).getIconView();
            ignoreTransform = false;
        }
        Rect bounds = new Rect();
        if (child instanceof BubbleTextView) {
            ((BubbleTextView) child).getIconBounds(bounds);
        } else if (child instanceof FolderIcon) {
            ((FolderIcon) child).getIconBounds(bounds);
        } else {
            bounds.set(0, 0, child.getWidth(), child.getHeight());
        }
        // The corners are mapped separately and re-sorted with min and max, because a transform
        // can swap which mapped corner is left or top.
        float[] pts = {bounds.left, bounds.top, bounds.right, bounds.bottom};
        if (launcher != null) {
            Utilities.getDescendantCoordRelativeToAncestor(child, launcher.getDragLayer(), pts, false, ignoreTransform);
        }
        if (outPos != null) {
            RectF position = outPos;
            position.set(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));
        }
        return 0.0f;
    }

    /**
     * Runs on the loader's thread. The drawable is copied through its constant state into a
     * separate instance, and the same object serves as both badge and drawable.
     */
    private static void getIconResult(Launcher launcher, View child, ItemInfo info, IconLoadResult iconResult) {
        Drawable icon = getDrawableIcon(launcher, child, info);
        if (!(icon == null || icon.getConstantState() == null)) {
            icon = icon.getConstantState().newDrawable();
        }
        synchronized (iconResult) {
            iconResult.badge = icon;
            iconResult.drawable = icon;
            // A waiting view's callback is posted to the main executor and cleared, so it runs
            // once; otherwise isIconLoaded tells a later checkIconResult to set the icon right
            // away.
            if (iconResult.onIconLoaded != null) {
                launcher.getMainExecutor().execute(iconResult.onIconLoaded);
                iconResult.onIconLoaded = null;
            }
            iconResult.isIconLoaded = true;
        }
    }

    /**
     * Chooses the source drawable: system shortcuts take the image, the deep shortcut icon's
     * background or the view's background. Bubble text icons take the shortcut's adaptive icon
     * unless the device runs in bitmap mode, the adaptive icon is missing, or the item type is 1,
     * 7 or 14, in which case the flat icon bitmap is wrapped. Other views give null.
     */
    private static Drawable getDrawableIcon(Launcher launcher, View child, ItemInfo info) {
        Drawable drawable = null;
        if (info instanceof SystemShortcut) {
            if (child instanceof ImageView) {
                drawable = ((ImageView) child).getDrawable();
            } else if (child instanceof DeepShortcutView) {
                View iconView = ((DeepShortcutView) child).getIconView();
                if (iconView != null) {
                    drawable = iconView.getBackground();
                }
            } else if (child != null) {
                drawable = child.getBackground();
            }
        } else if (child instanceof BubbleTextView) {
            if (child.getTag() instanceof RecommendAppInfo) {
                return ((BubbleTextView) child).getIcon();
            }
            ShortcutInfo shortcutInfo = ((BubbleTextView) child).getInfo();
            if (shortcutInfo == null) {
                return null;
            }
            Drawable background = shortcutInfo.getAdaptiveIcon();
            if (launcher == null) {
                return background;
            }
            boolean isUseBitmap = Settings.isLiteDevice() || RoPropConstant.LOW_PERF_ANIM || !RoPropConstant.ENABLE_APP_LAUNCH_ANIMATION;
            int itemType = shortcutInfo.getItemType();
            if (isUseBitmap || background == null || ((itemType == 1) || itemType == 7 || itemType == 14)) {
                drawable = new BitmapDrawable(launcher.getResources(), shortcutInfo.getIcon());
            } else {
                drawable = background;
            }
        }
        return drawable;
    }

    /**
     * Hand-off between icon loading and the floating view: the loader fills the drawables and sets
     * isIconLoaded, and a view that arrived first leaves onIconLoaded to be run when loading
     * finishes.
     */
    private static class IconLoadResult {
        Drawable badge;
        Drawable drawable;
        boolean isIconLoaded;
        Runnable onIconLoaded;
    }

    /**
     * The view stays invisible until the icon is known; if it is still loading, the onIconLoaded
     * callback makes it visible instead.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        IconLoadResult iconLoadResult = this.mIconLoadResult;
        if (iconLoadResult != null && iconLoadResult.isIconLoaded) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Logger.verbose("onAnimationCancel");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Logger.verbose("onAnimationRepeat");
    }

    /**
     * Only registered while closing. If the original icon moves or resizes while still attached,
     * the floating view is repositioned to match, with the shared scratch rectangle holding the
     * new bounds.
     */
    @Override
    public void onGlobalLayout() {
        if (this.mOriginalIcon.isAttachedToWindow() && this.mPositionOut != null) {
            Launcher launcher = this.mLauncher;
            View original = this.mOriginalIcon;
            boolean isOpening = this.mIsOpening;
            RectF rectF = TMP_RECT_F;
            float rotation = getLocationBoundsForView(launcher, original, isOpening, rectF);
            if (rotation != this.mRotation || !rectF.equals(this.mPositionOut)) {
                updatePosition(rotation, rectF, (InsettableFrameLayout.LayoutParams) getLayoutParams());
            }
        }
    }

    /**
     * Loads the icon synchronously and parks it in sIconLoadResult so the next getFloatingIconView
     * can skip loading; the computed bounds are discarded.
     */
    public static IconLoadResult fetchIcon(Launcher launcher, View child, ItemInfo info, boolean isOpening) {
        IconLoadResult res = new IconLoadResult();
        getLocationBoundsForView(launcher, child, isOpening, new RectF());
        getIconResult(launcher, child, info, res);
        sIconLoadResult = res;
        return res;
    }

    public static FloatingIconView getFloatingIconView(final Launcher launcher, final View originalView, final boolean animate, RectF position, final boolean isOpening) {
        final DragLayer dragLayer = launcher.getDragLayer();
        final ViewGroup parent = (ViewGroup) dragLayer.getParent();
        // Cached views keep state from earlier use, so recycle() runs before anything is set.
        final FloatingIconView view = (FloatingIconView) launcher.getViewCache().getView(R.layout.floating_icon_view, launcher, parent);
        view.recycle();
        // Icons are loaded only for animated item views; a prefetched result is taken if present,
        // and the static slot is cleared either way.
        final boolean needsIconLoad = (originalView.getTag() instanceof ItemInfo) && animate;
        view.mIconLoadResult = sIconLoadResult;
        if (needsIconLoad && view.mIconLoadResult == null) {
            view.mIconLoadResult = fetchIcon(launcher, originalView, (ItemInfo) originalView.getTag(), isOpening);
        }
        sIconLoadResult = null;
        view.mIsVerticalBarLayout = Utilities.isVerticalDock(launcher);
        view.mIsOpening = isOpening;
        // mPositionOut and mOriginalIcon must be set before matchPositionOf, since updatePosition
        // writes into mPositionOut. checkIconResult comes after, because setAdaptiveIcon reads the
        // layout params that matchPositionOf creates.
        view.mPositionOut = position;
        view.mOriginalIcon = originalView;
        view.matchPositionOf(launcher, originalView, isOpening, position);
        if (needsIconLoad) {
            view.checkIconResult(originalView, isOpening);
        }
        // Starts invisible; onAnimationStart or the icon callback shows it once an icon is
        // available.
        view.setVisibility(View.INVISIBLE);
        parent.addView(view);
        dragLayer.addView(view.mListenerView);
        view.mListenerView.setListener(new TaskWrapper(() -> view.onListenerViewClosed(), "FloatingIconView.ListenerView"));
        // Cleared at its start so it runs once. Without animation the view is simply removed; when
        // opening, the original icon is shown again before removal; when closing, the original
        // fades in and the view is removed when the fade ends.
        view.mEndRunnable = new TaskWrapper(new Runnable() {
            @Override
            public void run() {
                view.mEndRunnable = null;
                if (!animate) {
                    view.finish(dragLayer);
                } else if (isOpening) {
                    FloatingIconView.showOrHideView(originalView, true, Launcher.getLauncher());
                    if (HwSpringAnimationManager.isFastLaunchSwitchOpen()) {
                        RtFloatViewUtils.getInstance().showOrHideIcon(true, "getFloatingIconView");
                    }
                    view.finish(dragLayer);
                } else {
                    view.mFadeAnimatorSet = view.createFadeAnimation(originalView, dragLayer);
                    view.mFadeAnimatorSet.start();
                }
            }
        }, "FloatingIconView.EndRunnable");
        return view;
    }

    /**
     * For recommended apps the bitmap comes from the bubble's FastBitmapDrawable, otherwise from
     * the shortcut's icon; views that are not bubble text views give null.
     */
    public Bitmap getAnimateBitmap() {
        View view = this.mOriginalIcon;
        if (!(view instanceof BubbleTextView)) {
            return null;
        }
        ShortcutInfo info = ((BubbleTextView) view).getInfo();
        if (info instanceof RecommendAppInfo) {
            View view2 = this.mOriginalIcon;
            if (view2 instanceof BubbleTextView) {
                Drawable drawable = ((BubbleTextView) view2).getIcon();
                if (drawable instanceof FastBitmapDrawable) {
                    return ((FastBitmapDrawable) drawable).getBitmap();
                }
                return null;
            }
        }
        if (info != null) {
            return info.getIcon();
        }
        return null;
    }

    /**
     * For bubble text icons the width is computed from the view and also stored on its
     * ShortcutInfo; other views fall back to measuring the animation bitmap.
     */
    public int getIconHyalineWidth() {
        if (this.mOriginalIcon instanceof BubbleTextView) {
            int iconHyalineWidth = RtFloatViewUtils.getInstance().calculateTransparent(this.mOriginalIcon);
            ItemInfo itemInfo = ((BubbleTextView) this.mOriginalIcon).getInfo();
            if (itemInfo instanceof ShortcutInfo) {
                ((ShortcutInfo) itemInfo).setIconHyalineWidth(iconHyalineWidth);
            }
            return iconHyalineWidth;
        }
        return LauncherAnimUtils.getIconHyalineWidth(getAnimateBitmap());
    }

    /**
     * 200 ms fade: the original is made visible at start and its alpha raised from 0 to 1, while
     * the floating badge, zeroed in setAdaptiveIcon when closing, returns to 255. Folder icons
     * skip both alpha animations.
     */
    private AnimatorSet createFadeAnimation(final View child, final DragLayer dragLayer) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200L);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                child.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
                FloatingIconView.this.finish(dragLayer);
            }
        });
        Drawable drawable = this.mBadge;
        if (drawable != null && !(this.mOriginalIcon instanceof FolderIcon)) {
            ObjectAnimator bgAlpha = ObjectAnimator.ofInt(drawable, DRAWABLE_ALPHA, 255);
            // Changing a drawable's alpha does not redraw the view, so each frame invalidates.
            bgAlpha.addUpdateListener(animation -> invalidate());
            animatorSet.play(bgAlpha);
        }
        if (child instanceof BubbleTextView) {
            final BubbleTextView btv = (BubbleTextView) child;
            // The original's badge stays hidden during the fade and is restored when it ends.
            btv.forceHideBadge(true);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    btv.forceHideBadge(false);
                }
            });
        }
        if (child instanceof FolderIcon) {
            Logger.info("FloatingIconView ", "createFadeAnimation is Folder icon");
        } else {
            animatorSet.play(ObjectAnimator.ofFloat(child, View.ALPHA, 0.0f, 1.0f));
        }
        return animatorSet;
    }

    /**
     * The view was added to the drag layer's parent and the listener view to the drag layer, so
     * each is removed from its own parent before the view goes back to the cache.
     */
    private void finish(DragLayer dragLayer) {
        if (dragLayer != null && dragLayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) dragLayer.getParent()).removeView(this);
            dragLayer.removeView(this.mListenerView);
        }
        recycle();
        this.mLauncher.getViewCache().recycleView(R.layout.floating_icon_view, this);
    }

    /**
     * Called when the listener view closes: a running fade is ended, which calls finish through
     * its end listener, and any pending end runnable is run now.
     */
    public void onListenerViewClosed() {
        AnimatorSet animatorSet = this.mFadeAnimatorSet;
        if (animatorSet != null) {
            animatorSet.end();
            this.mFadeAnimatorSet = null;
        }
        Runnable runnable = this.mEndRunnable;
        if (runnable != null) {
            runnable.run();
            this.mEndRunnable = null;
        }
    }

    /**
     * When closing, the original icon is hidden while the floating copy stands in, and cancelling
     * the signal restores it. A loaded icon is applied now, and when opening the original is
     * hidden; otherwise a callback is registered and the signal kept so recycle or onAnimationEnd
     * can cancel it.
     */
    private void checkIconResult(final View child, final boolean isOpening) {
        final CancellationSignal cancellationSignal = new CancellationSignal();
        if (!isOpening) {
            child.setVisibility(View.INVISIBLE);
            cancellationSignal.setOnCancelListener(() -> child.setVisibility(View.VISIBLE));
        }
        if (this.mIconLoadResult == null) {
            Logger.warn("FloatingIconView ", "No icon load result found in checkIconResult");
            return;
        }
        synchronized (LOCK) {
            if (this.mIconLoadResult.isIconLoaded) {
                Logger.info("FloatingIconView ", "iconResult is loaded");
                IconLoadResult iconLoadResult = this.mIconLoadResult;
                setIcon(iconLoadResult.drawable, iconLoadResult.badge);
                if (isOpening) {
                    showOrHideView(child, false, this.mLauncher);
                }
            } else {
                Logger.info("FloatingIconView ", "iconResult onLoaded");
                onIconLoaded(child, cancellationSignal);
                this.mLoadIconSignal = cancellationSignal;
            }
        }
    }

    /**
     * Only registers the callback; it runs later on the main executor from getIconResult, does
     * nothing once the signal is cancelled, and otherwise applies the icon, shows this view and
     * hides the original.
     */
    private void onIconLoaded(final View child, final CancellationSignal cancellationSignal) {
        this.mIconLoadResult.onIconLoaded = () -> {
            if (cancellationSignal.isCanceled()) {
                Logger.info("FloatingIconView ", "iconResult onLoaded and cancellationSignal is cancel");
                return;
            }
            Logger.info("FloatingIconView ", "iconResult onLoaded and setIcon in sub-thread");
            IconLoadResult iconLoadResult = this.mIconLoadResult;
            setIcon(iconLoadResult.drawable, iconLoadResult.badge);
            setVisibility(View.VISIBLE);
            showOrHideView(child, false, this.mLauncher);
        };
    }

    /**
     * Scales the final bounds about their center, then pins the top edge (left edge for a vertical
     * bar) to the scaled offset, so the background grows away from that edge. For bounds
     * 0,0,100,100 at scale 2: -50,-50,150,150 becomes -50,0,150,200.
     */
    private void setBackgroundDrawableBounds(float scale) {
        Rect bgRect = TMP_RECT;
        bgRect.set(this.mFinalDrawableBounds);
        GraphicUtil.scaleRectAboutCenter(bgRect, scale);
        if (this.mIsVerticalBarLayout) {
            bgRect.offsetTo((int) (((float) this.mFinalDrawableBounds.left) * scale), bgRect.top);
        } else {
            bgRect.offsetTo(bgRect.left, (int) (((float) this.mFinalDrawableBounds.top) * scale));
        }
        this.mBackground.setBounds(bgRect);
    }

    /**
     * Layers are drawn inside one saved canvas state: rotation and clip, the view's own
     * background, the adaptive background, then the foreground shifted by the spring offsets in a
     * nested save so the shift does not reach later drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        this.mSavePoint = canvas.save();
        canvas.rotate(this.mRotation, this.mFinalDrawableBounds.exactCenterX(), this.mFinalDrawableBounds.exactCenterY());
        Path path = this.mClipPath;
        if (path != null) {
            canvas.clipPath(path);
        }
        super.draw(canvas);
        Drawable drawable = this.mBackground;
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (this.mForeground != null) {
            int saveCount = canvas.save();
            canvas.translate(this.mFgTransX, this.mFgTransY);
            this.mForeground.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
        canvas.restoreToCount(this.mSavePoint);
    }

    /**
     * Missing layers are replaced by transparent color drawables so later setBounds and draw calls
     * always have a drawable.
     */
    private void initAdaptiveIconBgFg(AdaptiveIconDrawable aid) {
        this.mBackground = aid.getBackground();
        if (this.mBackground == null) {
            Logger.dbg("FloatingIconView ", "initAdaptiveIconBgFg. None BG.");
            this.mBackground = new ColorDrawable(0);
        }
        this.mForeground = aid.getForeground();
        if (this.mForeground == null) {
            Logger.dbg("FloatingIconView ", "initAdaptiveIconBgFg. None FG.");
            this.mForeground = new ColorDrawable(0);
        }
    }

    /**
     * The layout size at this point is the icon size and becomes the final drawable bounds. The
     * layout is then stretched to the window's aspect ratio: 150x150 in a 1080x2340 window grows
     * to 150x325 (or wider for a vertical bar).
     */
    private void setAdaptiveIcon(Drawable drawable) {
        if (drawable instanceof AdaptiveIconDrawable) {
            initAdaptiveIconBgFg((AdaptiveIconDrawable) drawable);
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof InsettableFrameLayout.LayoutParams) {
            InsettableFrameLayout.LayoutParams lp = (InsettableFrameLayout.LayoutParams) layoutParams;
            int lpHeight = lp.height;
            int lpWidth = lp.width;
            this.mFinalDrawableBounds.set(0, 0, lpWidth, lpHeight);
            if (!(this.mForeground == null || this.mBackground == null)) {
                this.mForeground.setBounds(this.mFinalDrawableBounds);
                this.mBackground.setBounds(this.mFinalDrawableBounds);
            }
            this.mStartRevealRect.set(0, 0, lpWidth, lpHeight);
            Drawable drawable2 = this.mBadge;
            if (drawable2 != null) {
                drawable2.setBounds(this.mStartRevealRect);
                // When closing, the badge starts transparent so the fade animation can bring it
                // back.
                if (!this.mIsOpening) {
                    DRAWABLE_ALPHA.set(this.mBadge, 0);
                }
            }
            GraphicUtil.scaleRectAboutCenter(this.mStartRevealRect, IconShape.getNormalizationScale());
            float aspectRatio = ((float) this.mLauncher.getWindowHeigth()) / ((float) this.mLauncher.getWindowWidth());
            if (this.mIsVerticalBarLayout) {
                lp.width = (int) Math.max((float) lp.width, ((float) lp.height) * aspectRatio);
            } else {
                lp.height = (int) Math.max((float) lp.height, ((float) lp.width) * aspectRatio);
            }
            layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
            float scaleDownBy = 1.0f;
            // When opening, the outline starts at icon size and the background keeps it. When
            // closing, the outline covers the stretched layout and the background is scaled by the
            // larger growth ratio, 325/150 in the example above.
            if (this.mIsOpening) {
                this.mOutline.set(0, 0, lpWidth, lpHeight);
            } else {
                scaleDownBy = Math.max(((float) lp.height) / ((float) lpHeight), ((float) lp.width) / ((float) lpWidth));
                this.mOutline.set(0, 0, lp.width, lp.height);
            }
            setBackgroundDrawableBounds(scaleDownBy);
            this.mEndRevealRect.set(0, 0, lp.width, lp.height);
        }
    }

    /**
     * Adaptive icons are drawn in layers by draw(); other drawables become the view background
     * with no outline clipping, and the foreground is cleared.
     */
    private void setIcon(Drawable background, Drawable badge) {
        this.mBadge = badge;
        this.mIsAdaptiveIcon = background instanceof AdaptiveIconDrawable;
        Logger.info("FloatingIconView ", "setIcon mIsAdaptiveIcon:" + this.mIsAdaptiveIcon);
        if (this.mIsAdaptiveIcon) {
            setAdaptiveIcon(background);
        } else {
            this.mForeground = null;
            this.mBackground = background;
            setBackground(background);
            setClipToOutline(false);
        }
        invalidate();
        invalidateOutline();
    }

    /**
     * With fast launch on, nothing is done here and the render-thread path handles the icon.
     * Bubble text items in containers -100 and -101 are shown or hidden through LauncherAnimUtils;
     * all other views just switch between VISIBLE and INVISIBLE.
     */
    private static void showOrHideView(View child, boolean showChild, Launcher launcher) {
        if (HwSpringAnimationManager.isFastLaunchSwitchOpen()) {
            Logger.info("FloatingIconView ", "Fast Launch Switch open using RT showOrHideIcon ");
        } else if (child == null || launcher == null) {
            Logger.warn("FloatingIconView ", " showOrHideView view is null");
        } else if (!(child instanceof BubbleTextView)) {
            child.setVisibility(showChild ? View.VISIBLE : View.INVISIBLE);
        } else {
            BubbleTextView bubbleTextView = (BubbleTextView) child;
            ItemInfo info = bubbleTextView.getInfo();
            if (info == null) {
                child.setVisibility(showChild ? View.VISIBLE : View.INVISIBLE);
                return;
            }
            long container = info.getContainer();
            Logger.info("FloatingIconView ", "showOrHideView info container:" + info.getContainer());
            if (container == -100 || container == -101) {
                if (showChild) {
                    LauncherAnimUtils.showIcon(child, bubbleTextView.getIcon());
                } else {
                    LauncherAnimUtils.hideIcon(launcher, child);
                }
            } else {
                child.setVisibility(showChild ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the view to its default state so the next getFloatingIconView starts clean:
     * transforms reset, pending loads cancelled (which restores a hidden original when closing),
     * animators and springs stopped, drawables and references dropped.
     */
    private void recycle() {
        setTranslationX(0.0f);
        setTranslationY(0.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
        setAlpha(1.0f);
        setBackground(null);
        CancellationSignal cancellationSignal = this.mLoadIconSignal;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            this.mLoadIconSignal = null;
        }
        this.mEndRunnable = null;
        this.mForeground = null;
        this.mBackground = null;
        this.mIsAdaptiveIcon = false;
        this.mClipPath = null;
        this.mFinalDrawableBounds.setEmpty();
        ValueAnimator valueAnimator = this.mRevealAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
            this.mRevealAnimator = null;
        }
        this.mPositionOut = null;
        AnimatorSet animatorSet = this.mFadeAnimatorSet;
        if (animatorSet != null) {
            animatorSet.cancel();
            this.mFadeAnimatorSet = null;
        }
        this.mListenerView.setListener(null);
        this.mOriginalIcon = null;
        this.mTaskCornerRadius = 0.0f;
        this.mOutline.setEmpty();
        this.mFgTransY = 0.0f;
        this.mFgTransX = 0.0f;
        this.mFgSpringX.cancel();
        this.mFgSpringY.cancel();
        this.mBadge = null;
        TMP_OBJ_ARRAY[0] = null;
        this.mIconLoadResult = null;
    }

    /**
     * True only after setIcon received an AdaptiveIconDrawable; recycle resets it.
     */
    public boolean isAdaptiveIcon() {
        return this.mIsAdaptiveIcon;
    }
}
