/*
 * Drives the bounce shown on a Reorderable while a drag previews a reorder. A progress value from
 * 0 to 1 linearly blends the child's starting offset and scale with a small offset pointing
 * against its movement and a slightly reduced scale. animate registers the instance in a shared
 * map keyed by child, replacing or winding down any earlier animation for that child.
 * finishAnimation eases progress back to 0.
 */
package com.huawei.android.launcher.abilityform.view.celllayout.draganddrop;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Property;

import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;

import java.security.SecureRandom;
import java.util.Map;

public class ReorderPreviewAnimation {
    /**
     * Lets ObjectAnimator drive progress through setAnimationProgress, which pushes offset and
     * scale to the child on every update.
     */
    private static final Property<ReorderPreviewAnimation, Float> ANIMATION_PROGRESS = new Property<ReorderPreviewAnimation, Float>(
            float.class, "animationProgress") {
        @Override
        public Float get(ReorderPreviewAnimation object) {
            return object.mAnimationProgress;
        }

        @Override
        public void set(ReorderPreviewAnimation object, Float value) {
            object.setAnimationProgress(value);
        }
    };

    private static final float TRANSLATE_AMOUNT_PIXELS = 12;

    private static final int BASELINE_DURATION_MILLIS = 300;

    private static final int ANIMATION_DELAY_RANDOM_LIMIT_MILLIS = 60;

    private float mAnimationProgress = 0f;

    private final Reorderable mChild;

    private final int mMode;

    private final float mFinalScale;

    private float mInitScale;

    private float mFinalDeltaX;

    private float mFinalDeltaY;

    private float mInitDeltaX;

    private float mInitDeltaY;

    private ValueAnimator mAnimator;

    private SecureRandom mRandomDelay;

    public ReorderPreviewAnimation(Reorderable child, int mode, Point initDist, Point finalDist) {
        mChild = child;
        mMode = mode;
        mFinalDeltaX = 0f;
        mFinalDeltaY = 0f;

        PointF pachr = new PointF();
        child.getReorderBounceOffset(pachr);
        mInitDeltaX = pachr.x;
        mInitDeltaY = pachr.y;
        mInitScale = child.getReorderBounceScale();
        // Shrinks by about four pixels of the child's width: width 200 with scale 1 gives 1 - 0.02
        // = 0.98.
        mFinalScale = 1 - (4f / child.getView().getWidth() * mInitScale);
        mRandomDelay = new SecureRandom();

        int xDiff = finalDist.x - initDist.x;
        int yDiff = finalDist.y - initDist.y;

        // 位置没有变化时无需预览位移
        if ((xDiff == 0) && (xDiff == yDiff)) {
            return;
        }

        if (yDiff == 0) {
            // The offset points opposite to the move, so an xDiff of 3 gives -12.
            mFinalDeltaX = (-1 * Math.signum(xDiff) * TRANSLATE_AMOUNT_PIXELS);
        } else if (xDiff == 0) {
            mFinalDeltaY = (-1 * Math.signum(yDiff) * TRANSLATE_AMOUNT_PIXELS);
        } else {
            // For diagonal moves the 12 pixels are split by angle and truncated: xDiff 3 and yDiff
            // 4 give about -7.2 and -9.6, stored as -7 and -9.
            double angle = Math.atan((float) (yDiff) / xDiff);
            mFinalDeltaX = (int) (-1 * Math.signum(xDiff) * Math.abs(Math.cos(angle) * TRANSLATE_AMOUNT_PIXELS));
            mFinalDeltaY = (int) (-1 * Math.signum(yDiff) * Math.abs(Math.sin(angle) * TRANSLATE_AMOUNT_PIXELS));
        }
    }

    /**
     ** 设置该动画的动画器.
     **
     * @param bouncers 动画维护缓存hash表
     */
    public void animate(Map<Reorderable, ReorderPreviewAnimation> bouncers) {
        // Nothing starts when the map is null.
        if (bouncers == null) {
            return;
        }

        final boolean shouldAnimate =
                (Float.compare(mFinalDeltaX, 0) != 0) || (Float.compare(mFinalDeltaY, 0) != 0);
        // An earlier animation for the same child is removed; with no new offset it is eased back,
        // otherwise it is cancelled and replaced.
        if (bouncers.containsKey(mChild)) {
            ReorderPreviewAnimation oldAnim = bouncers.get(mChild);
            bouncers.remove(mChild);

            if (!shouldAnimate) {
                if (oldAnim != null) {
                    oldAnim.finishAnimation();
                }
                return;
            }

            if (oldAnim != null) {
                oldAnim.cancel();
            }
        }

        if (!shouldAnimate) {
            return;
        }

        mAnimator = ObjectAnimator.ofFloat(this, ANIMATION_PROGRESS, 0f, 1f);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // Reverses forever between the blend start and the final pose until cancelled.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setDuration(BASELINE_DURATION_MILLIS);
        // A random delay of 0 to 59 ms keeps neighbouring children from bouncing in lockstep.
        mAnimator.setStartDelay(mRandomDelay.nextInt(ANIMATION_DELAY_RANDOM_LIMIT_MILLIS));

        mAnimator.addListener(
                new AnimStatusListenerAdapter("ReorderPreviewProgressAnimation") {
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        super.onAnimationRepeat(animation);
                        // After the first cycle the start pose becomes zero offset and scale 1, so
                        // later cycles swing between rest and the final pose.
                        setInitialAnimationValuesToBaseline();
                    }
                });

        bouncers.put(mChild, this);
        mAnimator.start();
    }

    private void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void finishAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Resetting the baseline first makes progress 0 mean zero offset and scale 1, so the child
        // ends at rest over 150 ms.
        setInitialAnimationValuesToBaseline();
        mAnimator = ObjectAnimator.ofFloat(this, ANIMATION_PROGRESS, mAnimationProgress, 0);
        mAnimator.setInterpolator(Interpolators.DEACCEL_1_5);
        mAnimator.setDuration(BASELINE_DURATION_MILLIS / 2);
        mAnimator.start();
    }

    private void setAnimationProgress(float progress) {
        mAnimationProgress = progress;
        // Linear blend: progress 0.5 with a start of 0 and a final of -7 gives -3.5.
        float drX = (mFinalDeltaX * mAnimationProgress) + ((1 - mAnimationProgress) * mInitDeltaX);
        float drY = (mFinalDeltaY * mAnimationProgress) + ((1 - mAnimationProgress) * mInitDeltaY);
        mChild.setReorderBounceOffset(drX, drY);
        float scale = (mFinalScale * mAnimationProgress) + ((1 - mAnimationProgress) * mInitScale);
        mChild.setReorderBounceScale(scale);
    }

    void setInitialAnimationValuesToBaseline() {
        mInitDeltaY = 0;
        mInitDeltaX = 0;
        mInitScale = 1;
    }
}
