/*
 * Adds two effects for folder icons to the base move. The folder's snapshot is drawn in the root
 * overlay and travels with the same delayed spring. It fades out over about 394 ms of the 700 ms
 * run. When a snapshot exists, the real folder fades in over 394 ms.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.utils.Logger;

public class FolderIconAnimationHelper extends BasicAnimationHelper {
    private float mBottomUpdate;

    private float mDeltaWidgetPosX;

    private float mDeltaWidgetPosY;

    private float mDrawableBottom;

    private float mDrawableLeft;

    private float mDrawableRight;

    private float mDrawableTop;

    private float mLeftUpdate;

    private float mRightUpdate;

    private float mTopUpdate;

    public FolderIconAnimationHelper(View target, int oldDisplayWidth, int displayWidth) {
        super(target, oldDisplayWidth, displayWidth);
        if (target instanceof FolderIcon) {
            mTarget = (FolderIcon) target;
        }
    }

    @Override
    protected void createOverlayFadAnimation() {
        // Needs both the root overlay and a snapshot from judgeNeedDrawable.
        if (mOverlay == null || mDrawable == null) {
            Logger.err("FolderIconAnimationHelper", "createOverlayFadAnimation mOverlay or mDrawable is null");
            return;
        }
        mFadAnimator = ValueAnimator.ofFloat(0f, 1f);
        mFadAnimator.setDuration(ANIMATION_DURATION);

        mOverlay.add(mDrawable);
        initOverlayData();
        // Draws the snapshot at its start bounds and full opacity before the animator runs.
        doOverlayAnimation(0f);
        mFadAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            float fraction = animation.getAnimatedFraction();
            doOverlayAnimation(fraction);
        });
        mAnimatorList.add(mFadAnimator);
    }

    private void updateOverlayData(float fraction) {
        mLeftUpdate = mDrawableLeft + mDeltaWidgetPosX * fraction;
        mRightUpdate = mDrawableRight + mDeltaWidgetPosX * fraction;
        mTopUpdate = mDrawableTop + mDeltaWidgetPosY * fraction;
        mBottomUpdate = mDrawableBottom + mDeltaWidgetPosY * fraction;
    }

    private void initOverlayData() {
        // For example, start center x 300, delta 1100 and width 200 give left 1300 and right 1500.
        // With end center 1450 the x shift is 50.
        mDrawableLeft = mxCenterPosition.start + mDeltaDispWidth - mWidth.start / 2f;
        mDrawableRight = mxCenterPosition.start + mDeltaDispWidth + mWidth.start / 2f;
        mDrawableTop = myCenterPosition.start - mHeight.start / 2f;
        mDrawableBottom = myCenterPosition.start + mHeight.start / 2f;
        mDeltaWidgetPosX = mxCenterPosition.end - (mxCenterPosition.start + mDeltaDispWidth);
        mDeltaWidgetPosY = myCenterPosition.end - myCenterPosition.start;
    }

    private void doOverlayAnimation(float fraction) {
        updateOverlayData(mSpringInterpolator.getInterpolation(fraction));
        // Scaling by 700/394 makes the fade finish early. With no delay, alpha hits 1 at a
        // fraction of about 0.56, that is 394 ms, and the overlay is then fully transparent.
        float alpha = mAlphaInterpolator.getInterpolation(fraction) * (ANIMATION_DURATION / TRIM_ALPHA_BASE);
        if (Float.compare(alpha, 1.0F) >= 0) {
            alpha = 1.0F;
        }
        alpha = (1.0F - alpha) * 255f;
        // Bounds are truncated to whole pixels.
        mDrawable.setBounds((int) mLeftUpdate, (int) mTopUpdate, (int) mRightUpdate, (int) mBottomUpdate);
        mDrawable.setAlpha((int) alpha);
    }

    @Override
    protected void createAlphaAnimation() {
        if (mTarget == null) {
            Logger.err("FolderIconAnimationHelper", "createAlphaAnimation the mIcon is null");
            return;
        }
        // Without a snapshot the real folder keeps its alpha.
        if (!isNeedDrawable) {
            return;
        }
        createAlphaAnimation(ALPHA_ANIMATION_TIME_720);
    }

    @Override
    protected Drawable getAnimationDrawable(View view, float cornerRadius) {
        return super.getAnimationDrawable(view, cornerRadius);
    }
}
