package com.huawei.android.launcher.productive;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Pushes the current page of the PC desktop back a little and fades it out while a folder opens
 * (value 0 to 1), and brings it back as the value falls: an open folder hides the page (PcFolderAddButton
 * hides the page that is current after its change, and PcFolderAnimationHelper makes this animator
 * again for that page when the folder closes).
 */
public class PcDepthAnimator {
    private static final float DEPTH_SCALE = 0.05f;

    private ValueAnimator mAnimator;

    public void createAnimator(PcHomeLauncher launcher) {
        final View page = launcher == null || launcher.getPcHomeDialog() == null
                || launcher.getPcHomeDialog().getWorkspace() == null
                ? null : launcher.getPcHomeDialog().getWorkspace().getCurrentDropLayout();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.addUpdateListener(animation -> {
            if (page == null) {
                return;
            }
            float value = (float) animation.getAnimatedValue();
            float scale = 1f - DEPTH_SCALE * value;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1f - value);
        });
    }

    public ValueAnimator getAnimator() {
        return mAnimator;
    }
}
