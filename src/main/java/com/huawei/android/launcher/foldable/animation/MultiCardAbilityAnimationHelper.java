/*
 * Specializes the card-ability fold animation for multi-mode folding by building linear 0→1 value
 * animators for overlay fade-out, fade, scale and alpha. Fade and scale reuse the interpolator
 * that MultiFoldAnimationCreator may store on the target view's tag, so the card moves on the same
 * curve as its translation. The overlay fade-out starts 150 ms in, runs 100 ms, and drives both
 * overlay drawables from alpha 255 down to 0. Content alpha follows the animator fraction
 * directly. For card groups, alpha goes to the top stacked view instead, and that property change
 * is recorded only once.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.utils.Logger;

public class MultiCardAbilityAnimationHelper extends CardAbilityAnimationHelper {
    private static final String TAG = "MultiCardAbilityAnimationHelper";
    private static final int ALPHA_ANIMATOR_DURATION_GD = 150;
    private static final int ALPHA_END = 1;
    private static final int ALPHA_START = 0;
    private static final int FAD_ANIMATOR_DURATION = 600;
    private static final int ANIMATION_DURATION = 100;
    /**
     * Set after the first recordAnimPropChange on the group's top view, so later frames do not
     * record it again. Nothing in this class resets it.
     */
    private boolean mIsCardGroupAlphaRecorded = false;

    public MultiCardAbilityAnimationHelper(View view, int dispFrom, int dispTo) {
        super(view, dispFrom, dispTo);
    }

    @Override
    protected void createOverlayFadAnimation() {
        super.createOverlayFadAnimation();
        // Assigned after super.createOverlayFadAnimation(), so this delayed linear animator is the
        // one stored in mOverlayFadOutAnimator and added to mAnimatorList.
        mOverlayFadOutAnimator = ValueAnimator.ofFloat(ALPHA_START, ALPHA_END);
        mOverlayFadOutAnimator.setInterpolator(new LinearInterpolator());
        mOverlayFadOutAnimator.setStartDelay(ALPHA_ANIMATOR_DURATION_GD);
        mOverlayFadOutAnimator.setDuration(ANIMATION_DURATION);
        mOverlayFadOutAnimator.addUpdateListener((animation) -> {
            if (animation == null || mDrawable == null || mTextDrawable == null) {
                return;
            }
            // Alpha counts down as the animator advances. For example, fraction 0.25 gives 255 ×
            // 0.75 = 191.25, which the cast truncates to 191. At fraction 1 both drawables reach
            // 0.
            int fraction = (int) (255.0F * (1.0f - animation.getAnimatedFraction()));
            mDrawable.setAlpha(fraction);
            mTextDrawable.setAlpha(fraction);
        });
        mAnimatorList.add(mOverlayFadOutAnimator);
    }

    @Override
    protected void initFadAnimator() {
        mFadAnimator = ValueAnimator.ofFloat(ALPHA_START, ALPHA_END);
        mFadAnimator.setDuration(FAD_ANIMATOR_DURATION);
        // The tag holds an Interpolator only for the view types MultiFoldAnimationCreator tags.
        // Otherwise the animator keeps ValueAnimator's default interpolator.
        Object interpolator = mTarget.getTag(R.id.fold_anim_view_interpolator);
        if (interpolator instanceof Interpolator) {
            mFadAnimator.setInterpolator((Interpolator) interpolator);
        }
    }

    @Override
    protected void doOverlayAnimation(float fraction) {
        if (mOverlay == null || mDrawable == null || mTextDrawable == null) {
            Logger.err(TAG, "the mOverlay is null or mDrawable is null");
            return;
        }
        // Both overlay progress inputs get the same fraction.
        updateOverlayData(fraction, fraction);
        applyOverlayData();
    }

    @Override
    protected void initOverlayData() {
        // The width delta is zeroed before super.initOverlayData() runs, so that call sees no
        // width change when the origin is the same.
        if (mIsSameOrigin) {
            this.mDeltaDispWidth = 0;
        }
        super.initOverlayData();
    }

    @Override
    protected void initScaleAnimator() {
        mScaleAnimator = ValueAnimator.ofFloat(ALPHA_START, ALPHA_END);
        mScaleAnimator.setDuration(FAD_ANIMATOR_DURATION);
        Object interpolator = mTarget.getTag(R.id.fold_anim_view_interpolator);
        if (interpolator instanceof Interpolator) {
            mScaleAnimator.setInterpolator((Interpolator) interpolator);
        }
    }

    @Override
    protected void initAlphaAnimator(long duration) {
        mAlphaAnimator = ValueAnimator.ofFloat(ALPHA_START, ALPHA_END);
        // Duration is fixed at 150 ms here, whatever value is passed in.
        mAlphaAnimator.setDuration(ALPHA_ANIMATOR_DURATION_GD);
        mAlphaAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void doAlphaAnimation(float fraction) {
        if (this.mCardContent == null || this.mCardText == null) {
            Logger.err(TAG, "doAlphaAnimation the mCardContent is null");
            return;
        }
        // If the group path cannot find its group or top view, it returns false and the plain
        // content/text alpha below is applied instead.
        if (isCardGroup && doCardGroupAlphaAnim(fraction)) {
            return;
        }
        this.mCardContent.setAlpha(fraction);
        this.mCardText.setAlpha(fraction);
    }

    /**
     * Returns true only when the group's top view was found and faded. Returns false on a null
     * group or a missing top view, so the caller falls back.
     */
    private boolean doCardGroupAlphaAnim(float fraction) {
        AbilityFormStackGroup cardGroup = this.mCardGroup;
        if (cardGroup == null) {
            Logger.err(TAG, "doCardGroupAlphaAnim cardGroup is null");
            return false;
        }
        View topView = getCardGroupTopView(cardGroup.getFormStackView());
        if (topView == null) {
            Logger.err(TAG, "doCardGroupAlphaAnim top View is null");
            return false;
        }
        topView.setAlpha(fraction);
        this.mCardText.setAlpha(fraction);
        if (!mIsCardGroupAlphaRecorded) {
            recordAnimPropChange(topView, AnimationProperty.ALPHA);
            mIsCardGroupAlphaRecorded = true;
        }
        return true;
    }

    @Override
    protected float getScaleFraction(float fraction, float fraction2) {
        return fraction;
    }
}
