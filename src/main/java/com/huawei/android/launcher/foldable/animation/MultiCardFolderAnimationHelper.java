/*
 * Specializes the card-folder fold animation for multi-mode folding with linear 0→1 animators for
 * fade, overlay fade-out, alpha and scale. Fade and scale pick up the interpolator that
 * MultiFoldAnimationCreator may store on the target view's tag. The overlay fade-out waits 150 ms,
 * then over 100 ms lowers the alpha of the folder drawable and every non-null icon drawable from
 * 255 to 0. During overlay playback, each icon drawable takes its bounds from mDrawableUpdateRect
 * after updateOverlayData(fraction) runs. Alpha and scale progress follow the raw fraction.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.Logger;

public class MultiCardFolderAnimationHelper extends CardFolderAnimationHelper {
    private static final float ANIM_FINAL_ALPHA = 1.0f;
    private static final long ANIM_TIME_FAD_RECYCLE = 600;
    private static final long ANIM_TIME_ALPHA_RECYCLE_OPEN = 150;
    private static final long ANIM_TIME_ALPHA_RECYCLE_CLOSE = 100;

    public MultiCardFolderAnimationHelper(View view, int from, int to) {
        super(view, from, to);
    }

    @Override
    protected void initFadAnimator() {
        mFadAnimator = ValueAnimator.ofFloat(0.0f, ANIM_FINAL_ALPHA);
        mFadAnimator.setDuration(ANIM_TIME_FAD_RECYCLE);
        Object interpolator = mTarget.getTag(R.id.fold_anim_view_interpolator);
        if (interpolator instanceof Interpolator) {
            mFadAnimator.setInterpolator((Interpolator) interpolator);
        }
    }

    @Override
    protected void createOverlayFadAnimation() {
        super.createOverlayFadAnimation();
        // Assigned after super.createOverlayFadAnimation(), so this animator is the one kept in
        // the field and added to mAnimatorList.
        mOverlayFadOutAnimator = ValueAnimator.ofFloat(0.0f, ANIM_FINAL_ALPHA);
        mOverlayFadOutAnimator.setInterpolator(new LinearInterpolator());
        mOverlayFadOutAnimator.setStartDelay(ANIM_TIME_ALPHA_RECYCLE_OPEN);
        mOverlayFadOutAnimator.setDuration(ANIM_TIME_ALPHA_RECYCLE_CLOSE);
        mOverlayFadOutAnimator.addUpdateListener((animation) -> {
            if (animation == null || mDrawable == null) {
                return;
            }
            // Example: at fraction 0.4, 255 × 0.6 = 153, so the icons and the folder drawable all
            // get alpha 153.
            int fraction = (int) (255.0F * (ANIM_FINAL_ALPHA - animation.getAnimatedFraction()));
            // nonNullList lets the loop run over a null list, and the inner check skips null
            // entries.
            for (Drawable d : Utilities.nonNullList(mIconDrawables)) {
                if (d != null) {
                    d.setAlpha(fraction);
                }
            }
            mDrawable.setAlpha(fraction);
        });
        mAnimatorList.add(mOverlayFadOutAnimator);
    }

    @Override
    protected void initOverlayData() {
        if (mIsSameOrigin) {
            this.mDeltaDispWidth = 0;
        }
        super.initOverlayData();
    }

    @Override
    protected void playOverlayAnimation(float fraction) {
        if (mOverlay == null || mDrawable == null) {
            Logger.err("MultiCardFolderAnimationHelper", "the mOverlay is null or mDrawable is null");
            return;
        }
        updateOverlayData(fraction);
        for (Drawable iconDrawable : this.mIconDrawables) {
            if (iconDrawable != null) {
                // The bounds for each icon drawable are looked up by the drawable itself in
                // mDrawableUpdateRect, filled by the preceding updateOverlayData call.
                iconDrawable.setBounds(this.mDrawableUpdateRect.get(iconDrawable));
            }
        }
        applyOverlayData();
    }

    @Override
    protected void createAlphaAnimation() {
        // The alpha animation is created with a 150 ms duration, and only then is the alpha
        // property change recorded.
        createAlphaAnimation(ANIM_TIME_ALPHA_RECYCLE_OPEN);
        recordAlphaAnimPropChange();
    }

    @Override
    protected void initAlphaAnimator(long duration) {
        this.mAlphaAnimator = ValueAnimator.ofFloat(0.0f, ANIM_FINAL_ALPHA);
        this.mAlphaAnimator.setDuration(duration);
        this.mAlphaAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void initScaleAnimator() {
        this.mScaleAnimator = ValueAnimator.ofFloat(0.0f, ANIM_FINAL_ALPHA);
        this.mScaleAnimator.setDuration(ANIM_TIME_FAD_RECYCLE);
        Object interpolator = mTarget.getTag(R.id.fold_anim_view_interpolator);
        if (interpolator instanceof Interpolator) {
            this.mScaleAnimator.setInterpolator((Interpolator) interpolator);
        }
    }

    @Override
    protected float getAlphaAnimFraction(float fraction) {
        return fraction;
    }

    @Override
    protected float getScaleFraction(float fraction) {
        return fraction;
    }
}
