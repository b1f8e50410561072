/*
 * Animates one view across a fold. initTransformValue records the view's size and window center
 * before the layout changes. Then one pre-draw listener records them after the change and builds
 * animators. These move the view from its old place, shifted by the display width change, back to
 * its new one. startAnimation plays them together. On end, clearAll resets recorded properties,
 * clears the overlay, drops references and notifies the RemoveCallBack. A delay rate taken from
 * the view's horizontal position postpones each interpolator, so views start one after another.
 * Subclasses supply the alpha, overlay fade and scale steps; the base versions only log.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * basic animation helper class
 *
 */
public class BasicAnimationHelper {
    /**
     * Alpha duration in ms used by the folder helper. It equals TRIM_ALPHA_BASE, so there the
     * alpha delay is delay time over the animator's length.
     */
    protected static final int ALPHA_ANIMATION_TIME_720 = 394;

    /**
     * Length in ms of the translate, fade and scale animators.
     */
    protected static final int ANIMATION_DURATION = 700;

    private static final float LARGE_SPRING_LENGTH = 1.8F;

    /**
     * Compared with TextView.getTextSize, which is in pixels.
     */
    private static final int LARGE_TEXT_SIZE = 44;

    private static final float LARGE_VELOCITY = 1.5F;

    /**
     * A delay rate of 1 postpones animations by this many milliseconds.
     */
    private static final float MAX_DELAY_TIME = 200.0F;

    /**
     * The spring's delay is twice that of the cubic and alpha curves.
     */
    private static final int MULT_FACTOR = 2;

    private static final int THRESHOLD_FONT_LENGTH = 5;

    protected static final float TRIM_ALPHA_BASE = 394.0F;

    Interpolator mAlphaInterpolator;

    protected ValueAnimator mAlphaAnimator;

    protected ValueAnimator mFadAnimator;

    /** Fades the overlay snapshots out after the fade-in, in the multi-fold card helpers. */
    protected ValueAnimator mOverlayFadOutAnimator;

    /** Whether the screen keeps its origin over the fold, so the start needs no width shift. */
    protected boolean mIsSameOrigin;

    /**
     * Loaded from a resource in initTransformValue, then wrapped with a delay by
     * updateInterpolator.
     */
    Interpolator mCubicInterpolator;

    protected View mTarget;

    /**
     * Set by judgeNeedDrawable when a snapshot of the view was taken for the overlay.
     */
    protected boolean isNeedDrawable;

    protected Drawable mDrawable;

    private int mDisplayWidth;

    protected ValueAnimator mTranslateAnimator;

    protected ValueAnimator mScaleAnimator;

    protected AnimatorSet mAnimators;

    /**
     * Set from getAnimationDelayRate; feeds updateInterpolator.
     */
    protected float mDelayRate;

    Interpolator mSpringInterpolator;

    protected TransformValue mHeight = new TransformValue();

    private int mOldDisplayWidth;

    /**
     * Start offset in y that the translate animation shrinks to 0.
     */
    protected float mTargetyDistance;

    /**
     * Overlay of the target's root view. Snapshots drawn here are removed by clearAll.
     */
    protected ViewGroupOverlay mOverlay;

    protected ArrayList<Animator> mAnimatorList = new ArrayList<>();

    /** The properties the animation changed on each view, put back to rest once it is over. */
    private final Map<View, Set<AnimationProperty>> mChangedProperties = new HashMap<>();

    protected float mTargetxDistance;

    /**
     * New minus old display width; for example, 2200-1100 gives 1100. The old center is shifted by
     * this before the move.
     */
    protected int mDeltaDispWidth;

    private RemoveCallBack mRemoveCallBack;

    protected TransformValue mWidth = new TransformValue();

    protected TransformValue mxCenterPosition = new TransformValue();

    protected TransformValue myCenterPosition = new TransformValue();

    public BasicAnimationHelper(View target, int oldDisplayWidth, int displayWidth) {
        mAnimators = new AnimatorSet();
        mOldDisplayWidth = oldDisplayWidth;
        mDisplayWidth = displayWidth;
        mTarget = target;
    }

    protected void createAnimation() {
        initTransformValue();
        prepareAnimation();
    }

    /**
     * Needs createAnimation to have run and its pre-draw step to have filled the list. After
     * clearAll both checks fail, so a helper plays only once.
     */
    protected void startAnimation() {
        if (mAnimatorList.isEmpty()) {
            Logger.err("BasicAnimationHelper", "start animation failed,please create animation first");
            return;
        }

        if (mAnimators == null) {
            Logger.err("BasicAnimationHelper", "the animator set is null,please create");
            return;
        }

        mAnimators.playTogether(mAnimatorList);
        mAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clearAll();
            }
        });
        mAnimators.start();
    }

    /**
     * Also called through cancelAnimation's end(). The callback lets an owner drop this helper.
     */
    protected void clearAll() {
        if (!mAnimatorList.isEmpty()) {
            mAnimatorList.clear();
        }
        if (mAnimators != null) {
            mAnimators = null;
        }
        if (mOverlay != null) {
            mOverlay.clear();
        }
        mChangedProperties.forEach((view, properties) -> properties.forEach(property -> property.reset(view)));
        mChangedProperties.clear();
        mDrawable = null;
        mTarget = null;
        mOverlay = null;
        mTranslateAnimator = null;
        mFadAnimator = null;
        mScaleAnimator = null;
        mAlphaAnimator = null;
        mOverlayFadOutAnimator = null;
        if (mRemoveCallBack != null) {
            mRemoveCallBack.remove(this);
        }
    }

    protected void initTransformValue() {
        if (mTarget == null) {
            Logger.err("BasicAnimationHelper", "initTransformValue the mTarget is null");
            return;
        }
        // system cubic interpolator resource
        mCubicInterpolator = AnimationUtils.loadInterpolator(mTarget.getContext(), com.huawei.android.launcher.R.interpolator.friction25);
        mDeltaDispWidth = mDisplayWidth - mOldDisplayWidth;
        View rootView = mTarget.getRootView();
        // The overlay is only taken when the root is a ViewGroup, otherwise it stays null and
        // overlay fades are skipped.
        if (rootView instanceof ViewGroup) {
            mOverlay = ((ViewGroup) rootView).getOverlay();
        }
        judgeNeedDrawable();
        mWidth.start = mTarget.getWidth();
        mHeight.start = mTarget.getHeight();
        // Uses window coordinates: left edge plus half the width.
        mxCenterPosition.start = getViewPositionOnScreen(mTarget).x + mWidth.start / 2f;
        myCenterPosition.start = getViewPositionOnScreen(mTarget).y + mHeight.start / 2f;
        // Reads mxCenterPosition.start, so it must follow the center being recorded.
        mDelayRate = getAnimationDelayRate();
        updateInterpolator(mDelayRate);
    }

    /**
     * Icons and folders get a snapshot only with large text (at least 44 px) or labels longer than
     * 5 characters. For example, "Calendar" has 8 characters and gets one. Null text or a missing
     * title gives none.
     */
    private void judgeNeedDrawable() {
        if (mTarget instanceof BubbleTextView) {
            BubbleTextView icon = (BubbleTextView) mTarget;
            float textSize = icon.getTextSize();
            if (icon.getText() == null) {
                return;
            }
            int textLen = icon.getText().length();
            if (Float.compare(textSize, LARGE_TEXT_SIZE) >= 0 || textLen > THRESHOLD_FONT_LENGTH) {
                mDrawable = getAnimationDrawable(mTarget, 0f);
                isNeedDrawable = true;
            }
        } else if (mTarget instanceof FolderIcon && !(mTarget instanceof CardFolder)) {
            FolderIcon folderIcon = (FolderIcon) mTarget;
            if (folderIcon.mFolderName == null || folderIcon.getInfo() == null) {
                return;
            }
            if (folderIcon.getInfo().getTitle() == null) {
                return;
            }
            float textSize = folderIcon.mFolderName.getTextSize();
            int textLen = folderIcon.getInfo().getTitle().length();
            if (Float.compare(textSize, LARGE_TEXT_SIZE) >= 0 || textLen > THRESHOLD_FONT_LENGTH) {
                mDrawable = getAnimationDrawable(mTarget, 0f);
                isNeedDrawable = true;
            }
        } else {
            mDrawable = getAnimationDrawable(mTarget, 0f);
            isNeedDrawable = true;
        }

    }

    /**
     * For example, delay 0.5 gives 100 ms. The spring then waits 200/700 ≈ 0.29 of its run, the
     * cubic 100/700 ≈ 0.14, and the alpha 100/394 ≈ 0.25.
     */
    protected void updateInterpolator(float delay) {
        float delayTime = delay * MAX_DELAY_TIME;
        mSpringInterpolator = new HwInterpolatorDelayed(MULT_FACTOR * delayTime
                / ANIMATION_DURATION, new HwSpringInterpolator(LARGE_SPRING_LENGTH, LARGE_VELOCITY));
        mCubicInterpolator = new HwInterpolatorDelayed(delayTime
                / ANIMATION_DURATION, mCubicInterpolator);
        mAlphaInterpolator = new HwInterpolatorDelayed(delayTime / TRIM_ALPHA_BASE,
                new LinearInterpolator());
    }

    protected void updateTransformValue() {
        if (mTarget == null) {
            Logger.err("BasicAnimationHelper", "updateTransformValue the mTarget is null");
            return;
        }
        // End values after the new layout; read by getTranslateDistance and the overlay helpers.
        mWidth.end = mTarget.getWidth();
        mHeight.end = mTarget.getHeight();
        mxCenterPosition.end = getViewPositionOnScreen(mTarget).x + mWidth.end / 2f;
        myCenterPosition.end = getViewPositionOnScreen(mTarget).y + mHeight.end / 2f;
    }

    /**
     * Waits for the first draw after the layout change so end positions are measured. The listener
     * removes itself, so it fires once.
     */
    protected void prepareAnimation() {
        View target = mTarget;
        ViewTreeObserver observer = target.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver currentObserver = target.getViewTreeObserver();
                // The observer is fetched again because the one taken earlier may no longer be
                // alive.
                if (currentObserver.isAlive()) {
                    currentObserver.removeOnPreDrawListener(this);
                }
                // End values must be recorded before the create steps, which all read them.
                updateTransformValue();
                createTranslateAnimation();
                createAlphaAnimation();
                createOverlayFadAnimation();
                createScaleAnimation();
                return true;
            }
        });
    }

    protected void createScaleAnimation() {
        Logger.info("BasicAnimationHelper", "createScaleAnimation");
    }

    protected void createOverlayFadAnimation() {
        Logger.info("BasicAnimationHelper", "createOverlayFadAnimation");
    }

    protected void createTranslateAnimation() {
        if (mTarget == null) {
            Logger.err("BasicAnimationHelper", "createTranslateAnimation the mTarget is null");
            return;
        }
        getTranslateDistance();
        mTranslateAnimator = ValueAnimator.ofFloat(0f, 1f);
        mTranslateAnimator.setDuration(ANIMATION_DURATION);
        // Places the view at its start offset at once, before the animator runs.
        doTranslateAnimation(0f);
        mTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                float fraction = animation.getAnimatedFraction();
                // The animator's fraction is remapped by the delayed spring, which can go past 1
                // and make the view overshoot.
                float value = mSpringInterpolator.getInterpolation(fraction);
                doTranslateAnimation(value);
            }
        });
        mAnimatorList.add(mTranslateAnimator);
    }

    protected void doTranslateAnimation(float fraction) {
        if (mTarget == null) {
            Logger.err("BasicAnimationHelper", "doTranslateAnimation the mTarget is null");
            return;
        }
        // For example, distance -1100 at fraction 0.5 gives -550. Fraction 0 gives the full
        // offset, fraction 1 gives rest.
        float curPostionX = mTargetxDistance * (1 - fraction);
        float curPostionY = mTargetyDistance * (1 - fraction);
        mTarget.setTranslationX(curPostionX);
        mTarget.setTranslationY(curPostionY);
    }

    protected void createAlphaAnimation() {
        Logger.info("BasicAnimationHelper", "createAlphaAnimation");
    }

    protected void createAlphaAnimation(long animDuration) {
        initAlphaAnimator(animDuration);
        // The delayed linear curve yields 0 here, so the view starts invisible until its delay
        // passes.
        doAlphaAnimation(0f);
        mAlphaAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            float fraction = animation.getAnimatedFraction();
            doAlphaAnimation(fraction);
        });
        mAnimatorList.add(mAlphaAnimator);
    }


    protected void doAlphaAnimation(float fraction) {
        if (mTarget == null) {
            return;
        }
        float value = mAlphaInterpolator.getInterpolation(fraction);
        mTarget.setAlpha(value);
    }

    protected void getTranslateDistance() {
        // For example, start x 300, delta 1100 and end x 1500 give -100. Start y 500, end y 520
        // and heights 200 to 240 give -20+40 = 20.
        mTargetxDistance = (mxCenterPosition.start + mDeltaDispWidth) - mxCenterPosition.end;
        mTargetyDistance = (myCenterPosition.start - myCenterPosition.end) - (mHeight.start - mHeight.end);
    }

    /**
     * Growing display: a center at 1650 of 2200 gives 0.75. Shrinking: a center at 550 of an old
     * 2200 gives 0.75. No width change, or an old width of 0, gives 0.
     */
    protected float getAnimationDelayRate() {
        if (mOldDisplayWidth == 0 || mDeltaDispWidth == 0) {
            return 0.0f;
        }
        if (mDisplayWidth < mOldDisplayWidth) {
            return (1 - mxCenterPosition.start / mOldDisplayWidth);
        } else {
            return (mxCenterPosition.start / mDisplayWidth);
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its own size. A null or unmeasured view falls
     * back to mDrawable, which may be null.
     */
    protected Drawable getAnimationDrawable(View view, float cornerRadius) {
        if (view == null) {
            return mDrawable;
        }
        int width = view.getWidth();
        int height = view.getHeight();

        if (width <= 0 || height <= 0) {
            Logger.info("BasicAnimationHelper", "error for width and height");
            return mDrawable;
        }
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bm);
        view.draw(bmpCanvas);
        RoundedBitmapDrawable rbmd = RoundedBitmapDrawableFactory.create(view.getResources(), bm);
        rbmd.setCornerRadius(cornerRadius);
        return rbmd;
    }

    /**
     * Empty for null input or when Bitmap.createBitmap throws IllegalArgumentException.
     */
    protected Optional<Bitmap> getCacheBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return Optional.empty();
        }
        Bitmap cacheBitmap = null;
        try {
            cacheBitmap = Bitmap.createBitmap(bitmap);
        } catch (IllegalArgumentException ex) {
            Logger.err("BasicAnimationHelper", "createBitmap occur illegalargumentexception");
            return Optional.empty();
        }
        return Optional.of(cacheBitmap);
    }

    /**
     * Window coordinates; a null view gives (0,0).
     */
    protected Point getViewPositionOnScreen(View view) {
        int[] positon = new int[2];
        if (view == null) {
            return new Point();
        }
        view.getLocationInWindow(positon);
        Point point = new Point(positon[0], positon[1]);
        return point;
    }

    /**
     * end() fires the end listener, so clearAll runs too.
     */
    protected void cancelAnimation() {
        if (mAnimators != null && mAnimators.isRunning()) {
            mAnimators.end();
        }
    }

    /** The view's properties are put back to rest when the animation is over. */
    protected void recordAnimPropChange(View view, AnimationProperty... properties) {
        if (view != null) {
            mChangedProperties.computeIfAbsent(view, key -> EnumSet.noneOf(AnimationProperty.class))
                    .addAll(Arrays.asList(properties));
        }
    }

    protected void initAlphaAnimator(long duration) {
        mAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAlphaAnimator.setDuration(duration);
    }

    protected void initFadAnimator() {
        mFadAnimator = ValueAnimator.ofFloat(0f, 1f);
        mFadAnimator.setDuration(ANIMATION_DURATION);
    }

    protected void initScaleAnimator() {
        mScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        mScaleAnimator.setDuration(ANIMATION_DURATION);
    }

    public List<Animator> getAnimatorList() {
        return mAnimatorList;
    }

    /**
     * Holds one callback; a later call replaces it.
     */
    public void register(RemoveCallBack removeCallBack) {
        mRemoveCallBack = removeCallBack;
    }

    /**
     * start is before the layout change, end after it.
     */
    static class TransformValue {
        protected float start = 0;

        protected float end = 0;
    }
}
