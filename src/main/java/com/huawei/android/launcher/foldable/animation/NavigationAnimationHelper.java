package com.huawei.android.launcher.foldable.animation;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.QuickNavigationView;

/**
 * Moves the page navigation bar over a multi-fold change like the page's views. With the drawable
 * on, the bar as drawn before the fold (its navigation bitmap) stays at the old place on the
 * overlay and fades out while the bar fades in.
 */
public class NavigationAnimationHelper extends MultiFoldAnimationHelper {
    private static final long OVERLAY_FADE_DURATION = 250L;

    private final QuickNavigationView mNavigationView;

    public NavigationAnimationHelper(QuickNavigationView navigationView, MultiFoldAnimationCreator animCreator,
            int oldDisplayWidth, int displayWidth, boolean isSameOrigin) {
        super(navigationView, animCreator, oldDisplayWidth, displayWidth, isSameOrigin);
        mNavigationView = navigationView;
    }

    public void setIsNeedDrawable(boolean isNeedDrawable) {
        this.isNeedDrawable = isNeedDrawable;
    }

    @Override
    protected void initTransformValue() {
        // The snapshot the base takes of every view would switch the overlay on for the bar.
        boolean isNeedOverlay = isNeedDrawable;
        super.initTransformValue();
        isNeedDrawable = isNeedOverlay;
    }

    @Override
    protected void createOverlayFadAnimation() {
        Bitmap bitmap = mNavigationView.getNavigationBitmap();
        if (!isNeedDrawable || mOverlay == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Drawable oldBar = new BitmapDrawable(mNavigationView.getResources(), bitmap);
        int left = (int) (mxCenterPosition.start + (mIsSameOrigin ? 0 : mDeltaDispWidth) - bitmap.getWidth() / 2f);
        int top = (int) (myCenterPosition.start - bitmap.getHeight() / 2f);
        oldBar.setBounds(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
        mOverlay.add(oldBar);
        View bar = mNavigationView;
        bar.setAlpha(0f);
        recordAnimPropChange(bar, AnimationProperty.ALPHA);
        ValueAnimator crossFade = ValueAnimator.ofFloat(0f, 1f);
        crossFade.setDuration(OVERLAY_FADE_DURATION);
        crossFade.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            oldBar.setAlpha((int) (255 * (1 - fraction)));
            bar.setAlpha(fraction);
        });
        mAnimatorList.add(crossFade);
    }
}
